package multilevellistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.test.core.app.ApplicationProvider;

import fragment.PartListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import multilevellistview.models.RecyclerViewItem;

import network.model.PartData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The organization tree as PartListFragment shows it: the adapter holds the shown rows and the
 * view inserts and removes children in that same list.
 */
@RunWith(RobolectricTestRunner.class)
public class PartTreeTest {

    /**
     * addChildren is called only when children are given.
     */
    private static PartData part(int level, String name, PartData... children) {
        PartData part = new PartData(level);
        part.setPartName(name);
        if (children.length > 0) {
            part.addChildren(new ArrayList<RecyclerViewItem>(Arrays.asList(children)));
        }
        return part;
    }

    /**
     * A person row has its part name set to empty; names() shows the user name for rows that are
     * not parts.
     */
    private static PartData user(int level, String name) {
        PartData user = new PartData(level);
        user.setPartName("");
        user.setUserName(name);
        return user;
    }

    /**
     * The adapter's rows in order, which is what the view shows.
     */
    private static List<String> names(PartListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PartData item = adapter.getItem(i);
            names.add(item.isPart() ? item.getPartName() : item.getUserName());
        }
        return names;
    }

    @Test
    public void expandsAndCollapsesTheRightChildren() {
        Context context = ApplicationProvider.getApplicationContext();
        PartData dev = part(2, "Dev", user(3, "Kim"), user(3, "Lee"));
        PartData sales = part(2, "Sales", user(3, "Park"));
        // Top rows are level 1, and each nesting step adds one.
        PartData company = part(1, "Company", user(2, "Boss"), dev, sales);
        PartData other = part(1, "Other", user(2, "Choi"));
        List<PartData> rows = new ArrayList<>(Arrays.asList(company, other));

        MultiLevelRecyclerView view = new MultiLevelRecyclerView(context);
        view.setLayoutManager(new LinearLayoutManager(context));
        // Accordion off, so opening one group leaves other open groups open.
        view.setAccordion(false);
        PartListAdapter adapter = new PartListAdapter(context, rows, view);
        view.setAdapter(adapter);

        // toggleItemsGroup takes positions in the shown list, so these indexes shift as rows are
        // inserted and removed.
        view.toggleItemsGroup(0);
        assertEquals(Arrays.asList("Company", "Boss", "Dev", "Sales", "Other"), names(adapter));
        view.toggleItemsGroup(2);
        assertEquals(Arrays.asList("Company", "Boss", "Dev", "Kim", "Lee", "Sales", "Other"), names(adapter));
        // Opening Sales at 5 inserts one row, which moves Other from 6 to 7.
        view.toggleItemsGroup(5);
        view.toggleItemsGroup(7);
        assertEquals(Arrays.asList("Company", "Boss", "Dev", "Kim", "Lee", "Sales", "Park", "Other", "Choi"), names(adapter));
        // Row 4 is the second child of Dev.
        assertSame(dev, view.getParentOfItem(adapter.getItem(4)));
        assertSame(company, view.getParentOfItem(sales));

        // Closing Dev takes only its own rows; closing Company takes everything under it.
        view.toggleItemsGroup(2);
        assertEquals(Arrays.asList("Company", "Boss", "Dev", "Sales", "Park", "Other", "Choi"), names(adapter));
        assertFalse(dev.isExpanded());
        // Nested groups close along with Company, while Other, which is not under Company, stays
        // open.
        view.toggleItemsGroup(0);
        assertEquals(Arrays.asList("Company", "Other", "Choi"), names(adapter));
        assertFalse(sales.isExpanded());
        assertTrue(other.isExpanded());

        // Opened again, Company shows its direct children only.
        view.toggleItemsGroup(0);
        assertEquals(Arrays.asList("Company", "Boss", "Dev", "Sales", "Other", "Choi"), names(adapter));
        // rows is the adapter's own list: after the insert, index 3 holds Sales itself.
        assertSame(rows.get(3), sales);
    }
}
