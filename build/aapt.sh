#!/usr/bin/env bash
# Runs between dependency unpacking and javac: puts each aar's classes where javac and surefire see
# them, generates R for the app and every library package with Debian's aapt, and points Robolectric
# at the result (manifest, resources, assets, resource package).
set -euo pipefail
out="$1"; root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools" "$out/assets"
res=(); pkgs=()
for file in "$out"/aars/*.aar; do
  aar="${file%.aar}"; [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && (cd "$out/classes" && unzip -qo "$aar/classes.jar")
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && (cd "$out/classes" && unzip -qo "$jar"); done
  # This aapt predates <id name=".."/>; the support library's attributes clash with androidx's, and
  # androidx (which the app's layouts use) carries the same names, so only their R classes are made.
  [ -d "$aar/res/values" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$aar"/res/values/values.xml
  case "$aar" in */support-*|*/appcompat-v7-*|*/recyclerview-v7-*|*/animated-vector-drawable-*|*/runtime-1.0.3*) ;;
    *) [ -d "$aar/res" ] && res+=(-S "$aar/res") ;; esac
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$out/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" --extra-packages "$extra"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.velvemex.hubtalk
PROPS
