package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.ui.activities.ShopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** M16: the shop of the open building finds the products the maps server holds for its query. */
    @Test
    public void theShopFindsTheBuildingsProducts() throws Exception {
        tab.open();
        tab.tapBuilding(30225);
        ShopActivity.startActivity(tab.home, CApplication.state().selectedBuilding(), "pain");
        ShopActivity shop = tab.started(ShopActivity.class);

        ListView products = shop.findViewById(R.id.list);
        tab.await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        assertEquals(1, products.getAdapter().getCount());
        TextView title = products.getAdapter().getView(0, null, products).findViewById(R.id.title);
        assertEquals("Pain relief tablets", title.getText().toString());
    }
}
