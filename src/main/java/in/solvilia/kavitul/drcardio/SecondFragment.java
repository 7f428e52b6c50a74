/*
 * Inflates the second fragment's layout and builds a ViewBindingHolder by hand from the required
 * button and text view. A tap on the holder's primaryView navigates back to the first fragment.
 * binding is valid only between onCreateView and onDestroyView.
 */
package in.solvilia.kavitul.drcardio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.kavitul.drcardioecg.R;

import androidx.viewbinding.ViewBindings;

import databinding.ViewBindingHolder;

public class SecondFragment extends Fragment
{

    public ViewBindingHolder binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    )
    {

        View view = inflater.inflate(R.layout.fragment_second, container, false);
        // missingId tracks the view currently being sought, so the exception names the first one
        // absent. For example, if the button is present but the text view is missing, the message
        // names textview_second.
        int missingId = R.id.button_second;
        Button button = ViewBindings.findChildViewById(view, R.id.button_second);
        if (button != null) {
            missingId = R.id.textview_second;
            TextView textView = ViewBindings.findChildViewById(view, R.id.textview_second);
            if (textView != null) {
                ConstraintLayout root = (ConstraintLayout) view;
                binding = new ViewBindingHolder(root, button, textView, 2);
                return root;
            }
        }
        // Reached only when a required child view is missing; inflation then fails with an
        // exception instead of returning a view.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Depends on onCreateView having set binding, which it does on every path that returns a
        // view.
        binding.primaryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavHostFragment.findNavController(SecondFragment.this)
                        .navigate(R.id.action_SecondFragment_to_FirstFragment);

            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the holder so it does not keep the destroyed view hierarchy alive; binding stays
        // null until the next onCreateView.
        binding = null;
    }

}
