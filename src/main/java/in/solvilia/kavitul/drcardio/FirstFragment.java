/*
 * Fragment with one button that navigates to the second fragment. It binds its two views by hand
 * when the view is created and drops the binding when the view is destroyed.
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

import androidx.viewbinding.ViewBindings;

import com.kavitul.drcardioecg.R;

import databinding.FragmentFirstBinding;

public class FirstFragment extends Fragment {

    public FragmentFirstBinding binding;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(R.layout.fragment_first, container, false);
        // Id reported when a required child view is missing
        int missingId = R.id.button_first;
        Button button = ViewBindings.findChildViewById(view, R.id.button_first);
        if (button != null) {
            missingId = R.id.textview_first;
            TextView textView = ViewBindings.findChildViewById(view, R.id.textview_first);
            if (textView != null) {
                // The root of the layout must be a ConstraintLayout for this cast to succeed.
                ConstraintLayout root = (ConstraintLayout) view;
                binding = new FragmentFirstBinding(root, button, textView);
                return root;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // binding is set here, because onCreateView either sets it or throws.
        binding.buttonFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(FirstFragment.this)
                        .navigate(R.id.action_FirstFragment_to_SecondFragment);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment holds no views after its view is destroyed; binding must not be
        // used again until the next onCreateView.
        binding = null;
    }

}
