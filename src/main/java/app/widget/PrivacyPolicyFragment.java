/*
 * Shows the privacy policy string as HTML with tappable links inside a scroll view, and reports
 * every scroll change to the host. In onAttach the host becomes the scrollListener if it
 * implements ScrollListener. Otherwise the failure is logged and scroll events are dropped.
 */
package app.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import vm.worldclockanalogwidget.light.R;

/**
 * This fragment display the privacy policy text.
 *
 */
public final class PrivacyPolicyFragment extends Fragment {

	public ViewGroup rootView;

	// Activities that create an instance of this fragment implement this interface
	// to get notified when the user scrolls.
    public interface ScrollListener {
        void scrolled();
    }
    public ScrollListener scrollListener;
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = (ViewGroup)inflater.inflate(R.layout.privacy_policy_fragment, container,
				false);

		// Display the privacy policy text
		TextView textView = (TextView)rootView.findViewById(R.id.privacy_policy_content);
		String privacyText = getString(R.string.privacy_policy_text);
		// HTML in the string resource is parsed with the legacy mode on API 24 and later, and with
		// the single-argument call before that.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// Use the flags overload on N+
			textView.setText(HtmlCompat.fromHtml(privacyText, HtmlCompat.FROM_HTML_MODE_LEGACY));
		} else
		{
			textView.setText(Html.fromHtml(privacyText));
		}
		// Without LinkMovementMethod the links in the parsed text would render but not respond to
		// taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());


		// Add scroll listener so we can notify the parent
		ScrollView sView = (ScrollView)rootView.findViewById(R.id.privacy_policy_scrollbox);
		sView .getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
		    @Override
		    public void onScrollChanged() {
	    		// Catches the NullPointerException raised when no host implements ScrollListener,
	    		// as well as anything the host throws, so a scroll never crashes the fragment.
	    		try {
					scrollListener.scrolled();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		});

		return rootView;
	}

	
	
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // Both onAttach overloads make the same cast and assignment, so whichever the platform
	        // calls, and in whatever order, the same listener results.
	        scrollListener = (ScrollListener) activity;
	    } catch (ClassCastException e) {
	    	Log.e("Jorin:",activity.toString() + " must implement OnSkrolovanjeListener");
	    }
	}
	
	
	
   @TargetApi(23)
   @Override
   public void onAttach(Context context) {
       super.onAttach(context);
       try {
    	   scrollListener = (ScrollListener) context;
       } catch (ClassCastException e) {
    	   Log.e("Jorin:",context.toString() + " must implement OnSkrolovanjeListener");
       }
   }


}
