/*
 * Shows an info page, built from an HTML string resource, inside a scroll box and passes every
 * scroll change on to the host activity. The host is cast to ScrollListener when the fragment
 * attaches. A view tree scroll listener is added in onCreateView and stored in a field.
 * onDestroyView removes that same instance, so onCreateView must have run before the view is
 * destroyed.
 */
package vm.worldclockanalogwidget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import vm.worldclockanalogwidget.light.R;

public final class InfoFragment extends Fragment {
    public interface ScrollListener
    {
        public void onScrolled();
    }
    public ViewGroup contentView;
    public ScrollListener listener;
    /** Added to the window's tree observer with each view, and removed when that view goes. */
    public ViewTreeObserver.OnScrollChangedListener scrollChanged;

    public InfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // If the host does not implement ScrollListener, the failed cast is only logged.
            // listener then keeps its previous value, which is null on a new fragment.
            listener = (ScrollListener)activity;
        }
        catch (ClassCastException e)
        {
            Log.e("Alex:", activity.toString()+" must implement OnSkrolovanjeListener");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // Does the same cast as the Activity overload, for callers that pass a Context.
            listener = (ScrollListener)context;
        }
        catch (ClassCastException e)
        {
            Log.e("Alex:", context.toString()+" must implement OnSkrolovanjeListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        contentView = (ViewGroup) inflater.inflate(R.layout.main_info_fragment, container, false);
        final TextView tvInfo = contentView.findViewById(R.id.main_info_content);
        // Html.fromHtml turns the markup in the string resource into styled text before it is set.
        tvInfo.setText(Html.fromHtml(getString(R.string.info_text)));

        final ScrollView scRoot = contentView.findViewById(R.id.main_info_scrollbox);
        // The assignment and the registration happen in one expression, so scrollChanged always
        // holds the listener that is actually attached to this view's observer.
        scRoot.getViewTreeObserver().addOnScrollChangedListener(scrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
            @Override public void onScrollChanged() {
                try
                {
                    // Any exception thrown here is printed and swallowed so scrolling keeps
                    // working. That includes a NullPointerException when no host listener was set.
                    listener.onScrolled();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }});

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Looks up the scroll box again through contentView and removes the stored listener before
        // the superclass tears the view down.
        contentView.findViewById(R.id.main_info_scrollbox).getViewTreeObserver().removeOnScrollChangedListener(scrollChanged);
        super.onDestroyView();
    }

}
