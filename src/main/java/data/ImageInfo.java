/*
 * Plain mutable bean filled through its setters; until they are called the path is null and the
 * byte count, width and height read as 0.
 */
package data;

/**
 * Path, size in bytes and pixel size of a loaded image.
 */
public class ImageInfo {
    private String imagePath;
    private int byteCount;
    private int width;
    private int height;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getByteCount() {
        return byteCount;
    }

    public void setByteCount(int byteCount) {
        this.byteCount = byteCount;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
