/*
 * Lets the user look up a phone number in the circle. A spinner of country codes opens on the
 * entry the adapter finds for getCurrentCountry, and the search and invite buttons each get their
 * own listener. Lookups run as PhoneLookupTask on the circle's executor, and a
 * SearchResultsController with a PhoneSearchCallback owns the result list.
 */
package no.pelnora.m2circle.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import no.pelnora.m2.config.CountryCodes;
import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.adapters.CountryCodeAdapter;
import no.pelnora.m2circle.core.chatlibs.ChatManager;
import no.pelnora.m2circle.ui.BaseActivity;

public class SearchByPhoneNumberActivity extends BaseActivity {
    EditText phoneField;
    Spinner countrySpinner;
    CountryCodeAdapter countryAdapter;
    LinearLayout searchButton;
    LinearLayout notFoundView;
    ListView resultList;
    Button inviteButton;

    SearchResultsController searchController;

    String pendingPhone;

    public static void startSearchByPhoneNumber(Activity from, NetspaceService circle)
    {
        Intent intSearchPhone = new Intent(from, SearchByPhoneNumberActivity.class);
        intSearchPhone.putExtra("SELECTED_CIRCLE", circle.getPeerRegistry().getCircleId());
        from.startActivity(intSearchPhone);
    }

    /**
     * Returns at once; the lookup runs on the circle's executor, not within this call.
     */
    void searchPhone(final String phoneNumber)
    {
        circle.getExecutor().execute(new PhoneLookupTask(this, phoneNumber));
    }

    protected boolean isExitAllowed() {
        return true;
    }

    /**
     * Each adapter item is a comma-separated string whose first field is the code, so an item
     * "12,Name" yields "12"; a string without commas is returned whole.
     */
    public String getSelectedCountryCode()
    {
        int selectedItem = countrySpinner.getSelectedItemPosition();
        String country = (String)countryAdapter.getItem(selectedItem);
        return country.split(",")[0];
    }

    /**
     * While a search is loading, back is ignored instead of finishing the screen.
     */
    public void onBackPressed()
    {
        if (!searchController.isLoading())
            this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_find_specific_phone_number);

        Bundle data = this.getIntent().getExtras();

        if (data != null) {
            String chatId = data.getString("SELECTED_CIRCLE");

            circle = ChatManager.getInstance().getNetspace(chatId);
            this.phoneField = (EditText)findViewById(R.id.txtPhone);
            this.countryAdapter = new CountryCodeAdapter(this, CountryCodes.codes);
            this.countrySpinner = (Spinner)findViewById(R.id.spinner_countrycode);
            this.countrySpinner.setAdapter(countryAdapter);

            // Looks up the adapter entry for getCurrentCountry and selects its position, so the
            // spinner opens on that code.
            int designatedCountryCodeIx = countryAdapter.getPosition(countryAdapter.findCountry(countryAdapter.getCurrentCountry()));
            this.countrySpinner.setSelection(designatedCountryCodeIx);

            this.resultList = (ListView) findViewById(R.id.listview);
            this.notFoundView = (LinearLayout)findViewById(R.id.notfound);

            // The controller sets up the list, footer and scroll paging before any button can
            // start a search.
            this.searchController = new SearchResultsController(this, circle, resultList, new PhoneSearchCallback(this));

            searchButton = (LinearLayout)findViewById(R.id.btnSearch);
            searchButton.setOnClickListener(new PhoneSearchSubmitClick(this));

            inviteButton = (Button)findViewById(R.id.btnInvite);
            inviteButton.setOnClickListener(new PhoneSearchQueryClick(this));
        }
    }


}
