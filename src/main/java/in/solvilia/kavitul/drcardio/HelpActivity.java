/*
 * Help screen that lists FAQ entries built from two string arrays and filters them by title as the
 * user types. Search text goes to onQueryTextChange, which rebuilds the adapter's filtered list
 * from its full list and refreshes the view. The back button and the back key both finish the
 * activity.
 */
package in.solvilia.kavitul.drcardio;

import adapters.HelpListAdapter;
import models.FaqItem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.kavitul.drcardioecg.R;

import java.util.ArrayList;
import java.util.Locale;

public class HelpActivity extends Activity implements SearchView.OnQueryTextListener, View.OnClickListener {
    public ListView listView;
    public HelpListAdapter adapter;
    public ArrayList<FaqItem> faqItems = new ArrayList<FaqItem>();


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query and the titles are both lowercased in the default locale, so matching ignores
        // case: "Bat" matches a title "Battery life".
        String query = newText.toLowerCase(Locale.getDefault());
        adapter.filteredItems.clear();
        // An empty query restores every item.
        if (query.length() == 0) {
            adapter.filteredItems.addAll(adapter.allItems);
        } else {
            for (FaqItem item : adapter.allItems) {
                // Only the titles are searched, not the descriptions.
                if (item.title.toLowerCase(Locale.getDefault()).contains(query)) {
                    adapter.filteredItems.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Returning false lets SearchView carry out its default action as well.
        return false;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_back_press_help) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help);
        ImageView backPressBtn = findViewById(R.id.btn_back_press_help);
        backPressBtn.setOnClickListener(this);


        String[] title = getResources().getStringArray(R.array.help_faq_title);
        String[] desc = getResources().getStringArray(R.array.help_faq_desc);

        listView = findViewById(R.id.list_view_help);

        // Build the FAQ items from the title and description arrays
        for (int i = 0; i < title.length; i++) {
            // Titles and descriptions are paired by index, so desc needs at least as many entries
            // as title, or this throws ArrayIndexOutOfBoundsException.
            FaqItem query = new FaqItem(title[i], desc[i]);
            faqItems.add(query);
        }


        adapter = new HelpListAdapter(this, faqItems);

        listView.setAdapter(adapter);

        // Capture Text in SearchView
        SearchView simpleSearchView = findViewById(R.id.mySearchView);
        simpleSearchView.setOnQueryTextListener(this);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    // The back key closes the help screen
    @Override
    public void onBackPressed() {
        finish();
    }

}
