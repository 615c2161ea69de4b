/*
 * Drives the catalogue from the home screen against a BackendServer fed from stubs/backend/data,
 * so the counts and names asserted here come from that data. openInkjetGrid reaches the product
 * grid through the Product tab, Printer, and the first sub-category. The tests then cover the grid
 * and back navigation, ticking and comparing products, and the detail and print screens. Every
 * screen is reached through the fragment that screen() finds in R.id.container.
 */
package th.co.calvanor.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ss.com.bannerslider.views.BannerSlider;

public class CatalogueTest extends AppTest {

    /**
     * This reads the text of a view on whichever screen is current.
     */
    private String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** Product tab, Printer, Inkjet Printer: the product grid. */
    private MainActivity openInkjetGrid() {
        MainActivity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_product);
        // Changing the selected tab runs the navigation listener, and idle lets the resulting
        // fragment transaction commit.
        idle();
        click(view(main, R.id.btnProduct1));
        assertEquals("Printer", text(main, R.id.textTitle));
        ListView types = view(main, R.id.listView);
        // Two rows are expected, because entry 0 of jarrSubCategory is a placeholder that is not
        // listed.
        assertEquals(2, types.getAdapter().getCount());
        assertEquals("Inkjet Printer", types.getAdapter().getItem(0));
        // A null view is enough here, since the item listener only uses the position; row 0 maps
        // to jarrSubCategory entry 1.
        types.performItemClick(null, 0, 0);
        idle();
        assertTrue(screen(main) instanceof ProductFragment);
        return main;
    }

    /**
     * getView with a null convertView builds a new cell on each call, so a cell always reflects
     * the current state, such as a tick.
     */
    private View cell(MainActivity main, int position) {
        GridView grid = view(main, R.id.gridView);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void gridShowsHeaderAndPicturesAndEachBackReturnsOneStep() {
        MainActivity main = openInkjetGrid();
        assertEquals("Inkjet Printer", text(main, R.id.textTitle));
        GridView grid = view(main, R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount());
        TextView header = cell(main, 0).findViewById(R.id.textTitle);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Inkjet for office", header.getText().toString());
        final ImageView picture = cell(main, 1).findViewById(R.id.imageView);
        // Pictures load in the background, so the test waits until the drawable is set.
        waitUntil(() -> picture.getDrawable() != null);
        assertEquals(View.INVISIBLE, cell(main, 3).findViewById(R.id.btnSelect).getVisibility());

        // Each way back steps up one level: the back key and btnBack on the grid both return to
        // the sub-categories, and back from there reaches the categories.
        main.onBackPressed();
        idle();
        assertTrue(screen(main) instanceof SubcategoryFragment);
        ((ListView) view(main, R.id.listView)).performItemClick(null, 0, 0);
        idle();
        click(view(main, R.id.btnBack));
        assertTrue(screen(main) instanceof SubcategoryFragment);
        main.onBackPressed();
        idle();
        assertTrue(screen(main) instanceof CategoryFragment);
    }

    @Test
    public void tickedProductsAreComparedUnderTheirCategoryHeader() {
        MainActivity main = openInkjetGrid();
        View first = cell(main, 1).findViewById(R.id.btnSelect);
        click(first);
        click(first);
        // Two taps on the same tick leave nothing selected.
        assertEquals(0, app.selectedProduct.size());
        click(first);
        click(cell(main, 2).findViewById(R.id.btnSelect));
        // The selection keeps the order in which products were ticked.
        assertEquals("[IJ-100, IJ-200]", app.selectedProduct.toString());

        click(view(main, R.id.btnCompare));
        assertTrue(screen(main) instanceof CompareFragment);
        // Worked example: with a screenHeight of 740 the scale is 500, so the header width is
        // (int)(60*500/200) = 150.
        double scale = app.screenHeight - 240;
        assertEquals((int) (60 * scale / 200), view(main, R.id.imgHeader).getLayoutParams().width);
        assertEquals((int) (120 * scale / 400), view(main, R.id.imgCompare1).getLayoutParams().width);
        assertEquals((int) (150 * scale / 500), view(main, R.id.imgCompare2).getLayoutParams().width);
        assertEquals(View.VISIBLE, view(main, R.id.imgCompare2).getVisibility());
        // Only two products are compared, so the third slot is hidden.
        assertEquals(View.GONE, view(main, R.id.imgCompare3).getVisibility());
        click(view(main, R.id.btnBack));
        assertTrue(screen(main) instanceof ProductFragment);
        // Compares the resource the backgrounds were created from, which shows the first product
        // is still ticked after coming back from the compare screen.
        assertEquals(shadowOf(app.getResources().getDrawable(R.drawable.btn_check)).getCreatedFromResId(),
                shadowOf(cell(main, 1).findViewById(R.id.btnSelect).getBackground()).getCreatedFromResId());
    }

    @Test
    public void detailShowsTheProductAndPrintSharesOneJoinedImage() throws Exception {
        MainActivity main = openInkjetGrid();
        click(cell(main, 1).findViewById(R.id.btnItem));
        assertTrue(screen(main) instanceof DetailFragment);
        assertEquals("IJ-100", text(main, R.id.textTitle));
        ViewGroup.LayoutParams size = view(main, R.id.imageDetail).getLayoutParams();
        assertEquals(app.screenWidth, size.width);
        // Worked example: with a screenWidth of 480, the height is (int)(480*320/240.0+0.5) = 640.
        assertEquals((int) (app.screenWidth * 320 / 240.0 + 0.5), size.height);
        BannerSlider slider = view(main, R.id.bannerSlider);
        final ImageView banner = (ImageView) slider.getChildAt(0);
        waitUntil(() -> banner.getDrawable() != null);

        // Inserts into MediaStore go to this test provider, whose images map gives the file behind
        // each returned Uri.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        click(view(main, R.id.btnPrint));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap joined = BitmapFactory.decodeFile(media.images.get(image).getPath());
        assertEquals(160, joined.getWidth());
        // The expected height is the sum of two heights (120 and 320) at a single width of 160.
        assertEquals(120 + 320, joined.getHeight());

        // Pointing images at a file that does not exist means printing starts no activity.
        app.jProduct.put("images", "missing.jpg");
        click(view(main, R.id.btnPrint));
        assertNull(shadowOf(main).getNextStartedActivity());

        click(view(main, R.id.btnBack));
        assertTrue(screen(main) instanceof ProductFragment);
    }
}
