package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists file names in a one-TextView row. The filter narrows the caller's own list in place, so
 * a row's position always indexes the file it shows.
 */
public class FileNameAdapter extends ArrayAdapter<String> {
    public final ArrayList<String> names;
    public final ArrayList<String> allNames;

    public FileNameAdapter(Context context, int rowLayout, ArrayList<String> names) {
        super(context, rowLayout, names);
        this.names = names;
        this.allNames = new ArrayList<>(names);
    }

    public class FileNameFilter {
        /** Keeps the names that contain the text, ignoring case; empty text keeps all. */
        public void filter(CharSequence text) {
            String query = text.toString().toLowerCase(Locale.getDefault());
            names.clear();
            for (String name : allNames) {
                if (name.toLowerCase(Locale.getDefault()).contains(query)) names.add(name);
            }
            notifyDataSetChanged();
        }
    }
}
