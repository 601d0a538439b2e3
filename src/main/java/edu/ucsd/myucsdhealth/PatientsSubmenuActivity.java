/*
 * Menu screen for patients and visitors in which each public handler opens WebPageActivity with a
 * fixed title and page address. The handlers all take a View and ignore it; none of them keep
 * state, and they run independently of one another. makeIntent is the entry point for other
 * screens to open this menu.
 */
package edu.ucsd.myucsdhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

@SuppressWarnings("ConstantConditions")
public class PatientsSubmenuActivity extends AppCompatActivity {
    /**
     * Builds an explicit intent with no extras, so the screen needs no input.
     */
    public static Intent makeIntent(Context context) {
        return new Intent(context, PatientsSubmenuActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patients_submenu);

        // Sets the title on the window rather than calling the activity's setTitle.
        getWindow().setTitle("Patients & Visitors");
    }

    /**
     * Each handler starts a new WebPageActivity, so repeated clicks stack more pages.
     */
    public void onClickContactUs(View v) {
        Intent intent = WebPageActivity.makeIntent(this, "Contact Us", "https://health.example/about-us/contact-us/");
        startActivity(intent);
    }

    public void onClickVisitorInformation(View v) {
        Intent intent = WebPageActivity.makeIntent(this, "Visitor Information", "https://health.example/patients/visitors/");
        startActivity(intent);
    }

    public void onClickPharmacy(View v) {
        Intent intent = WebPageActivity.makeIntent(this, "Pharmacy", "https://health.example/care/pharmacy-services/");
        startActivity(intent);
    }

    public void onClickGiftShop(View v) {
        Intent intent = WebPageActivity.makeIntent(this, "Gift Shop", "https://health.example/patients/gift-shops/");
        startActivity(intent);
    }

    public void onClickFoodServices(View v) {
        Intent intent = WebPageActivity.makeIntent(this, "Food Services", "https://health.example/patients/food-services/");
        startActivity(intent);
    }

    public void onClickSeeAll(View v) {
        Intent intent = WebPageActivity.makeIntent(this, "See All Services", "https://health.example/patients/");
        startActivity(intent);
    }
}
