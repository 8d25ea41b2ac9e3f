/*
 * Builds an assistant page from a layout id passed in the arguments, fills several texts with
 * formatted strings, and forwards user actions to a WelcomeListener. Clicks on the terms label and
 * the terms checkbox call onFinish, and clicks on the privacy label and the privacy checkbox call
 * onPrevious. A scroll observer calls onEmailChecked with whether the scroll view has reached its
 * bottom. The observer is attached in onResume and detached in onPause, and the scrollListening
 * and firstScrollPending flags decide when it reports. Check states set from outside are kept in
 * fields, so they still apply when the checkboxes are inflated later.
 */
package com.pelrelio.parent.register;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrelio.fbirisparental.R;
import com.pelrelio.parent.AppUtils;

/**
 * Assistant page fragment that reports scrolling and terms / privacy clicks to its listener.
 */
public class AssistantInfoFragment extends Fragment {

    private ScrollView      scrollView    = null;
    /**
     * Last bottom state seen by the scroll observer. A report is sent only when a new reading
     * differs from it, except for the first reading after a resume.
     */
    private boolean         wasAtBottom   = false;
    private WelcomeListener actionListener= null;
    /**
     * True only between onResume and onPause. While it is false the observer does nothing, so a
     * scroll event delivered after pausing is dropped.
     */
    private boolean         scrollListening= false;
    /**
     * Set again on every resume, so the first scroll event afterwards is reported even when the
     * bottom state has not changed since the last report.
     */
    private boolean firstScrollPending = true;
    private ViewGroup rootView = null;
    private TextView    headingView  = null;
    private CheckedTextView     termsCheck = null;
    private CheckedTextView privacyCheck = null;

    /**
     * Wanted check states, kept so that setTermsChecked and setPrivacyChecked work before the view
     * exists and so that recreated checkboxes are restored in onCreateView.
     */
    private boolean termsChecked = false;
    private boolean privacyChecked = false;
    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Creates a new fragment, passing the layout and tag ids as arguments.
     * @param layoutid Layout file to use by this fragment
     * @param tagid Tag id stored in the arguments
     * @return New fragment
     */
    public static AssistantInfoFragment newInstance(int layoutid,
                                                    int tagid ) {
        AssistantInfoFragment f = new AssistantInfoFragment();

        Bundle args = new Bundle();
        args.putInt("layoutid", layoutid);
        args.putInt( "tagid", tagid );
        f.setArguments( args );
        return f;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Android callback
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstance ) {

        // The layout id comes from the arguments set in newInstance, with -1 as the fallback when
        // the key is absent. attachToRoot is false because the fragment manager adds the returned
        // view to the container itself.
        rootView = (ViewGroup) inflater.inflate(getArguments().getInt("layoutid", -1), container, false);

        // Each view is set up in its own try block. If a layout lacks one of these ids,
        // findViewById returns null and setText throws, so only that step is skipped and logged
        // while the rest of the page is still filled.
        try {
            TextView perm = (TextView) rootView.findViewById(R.id.content1);
            perm.setText(getString(R.string.assistant_perms, AppUtils.getChromebookLabel(getActivity())));
        }catch(Exception e){
            Log.d( "SplashFragment", e.toString() );
        }

        try {
            TextView perm = (TextView) rootView.findViewById(R.id.content2);
            perm.setText(getString(R.string.assistant_msginfolink, AppUtils.getChromebookLabel(getActivity())));
        }catch(Exception e){
            Log.d( "SplashFragment", e.toString() );
        }

        try {
            TextView perm = (TextView) rootView.findViewById(R.id.content2a1);
            TextView perm2 = (TextView) rootView.findViewById(R.id.content2a);
            // The first placeholder takes the label from AppUtils.getChromebookLabel and the
            // second takes the literal product name.
            perm.setText(getString(R.string.assistant_infolinkdescription, AppUtils.getChromebookLabel(getActivity()), "iRiS"));
            perm2.setText(getString(R.string.assistant_infolinkdescription2, "iRiS"));
        }catch(Exception e){
            Log.d( "SplashFragment", e.toString() );
        }

        try {
            TextView perm = (TextView) rootView.findViewById(R.id.content5);
            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.linRecover);
            // Same logic as refreshRecoverText. With an active session the pin message is shown
            // and the recovery block is hidden; otherwise the other message is shown and the block
            // is made visible.
            boolean refresh = SplashPhoneKid.sessionActive;
            Log.d( "SplashFragment",String.valueOf(refresh) );
            if (refresh) {
                perm.setText(getString(R.string.assistant_msginfopin));
                ll.setVisibility(View.GONE);
            } else {
                perm.setText(getString(R.string.assistant_msginfopin2));
                ll.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            Log.d( "SplashFragment", e.toString() );
        }

        try{
            TextView finishText = (TextView) rootView.findViewById(R.id.heading6);
            TextView finishDesc = (TextView) rootView.findViewById(R.id.content6);
            finishDesc.setText(getString(R.string.assistant_msgfinish, "iRiS", "iRiS"));
        }catch(Exception e){
            Log.d( "SplashFragment", e.toString() );
        }
        try{
            TextView finishDesc = (TextView) rootView.findViewById(R.id.heading8);
            finishDesc.setText(getString(R.string.assistant_msglinkenabled, AppUtils.getChromebookLabel(getActivity())));
        }catch(Exception e){
            Log.d( "SplashFragment", e.toString() );
        }
        try {
            // Stays null if the layout has no such view. onResume and onPause check for null
            // before touching its observer.
            scrollView = (ScrollView)rootView.findViewById(R.id.welcomeBase);
        }catch (Exception e){
            scrollView = null;
        }

        try{
            TextView text = (TextView) rootView.findViewById( R.id.labelTerms );
            if (text != null){
                text.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        try {
                            // The listener is read at click time, so setActionListener may be
                            // called before or after the view is created.
                            if (actionListener != null)
                                actionListener.onFinish();
                        }catch( Exception e ){
                            // Ignore
                        }
                    }
                });
            }

        }catch( Exception e ){
            // Ignore
        }

        try{
            TextView text = (TextView) rootView.findViewById( R.id.labelPrivacy );
            if (text != null){
                text.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        try {
                            if (actionListener != null)
                                actionListener.onPrevious();
                        }catch( Exception e ){
                            // Ignore
                        }
                    }
                });
            }

        }catch( Exception e ){
            // Ignore
        }

        try{
            termsCheck = (CheckedTextView) rootView.findViewById( R.id.chTerms );
            if (termsCheck != null){
                // Restores the stored state, so a value set before inflation, or before the view
                // was recreated, is shown.
                termsCheck.setChecked( termsChecked );
                // This handler only calls the listener and does not toggle the box. Its check
                // state changes only through setTermsChecked.
                termsCheck.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                       try {
                            if (actionListener != null)
                                actionListener.onFinish();
                        }catch( Exception e ){
                            // Ignore
                        }
                    }
                });
            }

        }catch( Exception e ){
            // Ignore
            termsCheck = null;
        }

        try{
            privacyCheck = (CheckedTextView) rootView.findViewById( R.id.chPrivacy );
            if (privacyCheck != null){
                privacyCheck.setChecked( privacyChecked );
                // As with the terms box, the click does not change the check state; only
                // setPrivacyChecked does.
                privacyCheck.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        try {
                            if (actionListener != null)
                                actionListener.onPrevious();
                        }catch( Exception e ){
                            // Ignore
                        }
                    }
                });
            }

        }catch( Exception e ){
            // Ignore
            privacyCheck = null;
        }

        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cleared before the observer is removed, so any scroll event still delivered is ignored.
        scrollListening= false;
        try{
            if (scrollView != null){
                // Removes the same final listener instance that onResume adds, so each add and
                // remove stay paired.
                scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            }
        } catch( Exception e ){
            // Ignore
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Forces the next scroll event to report its state, so the listener learns the current
        // position after every resume.
        firstScrollPending = true;

        try{
            if ( scrollView != null){
                scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
            }
        } catch( Exception e ){
            // Ignore
        }
        // Set after the observer is attached; only from this point do scroll events produce
        // reports.
        scrollListening= true;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * @param listener Listener instance to activate in this fragment.
     */
    public void setActionListener( WelcomeListener listener ){
        // Stored without a check. Every use of the listener tests it for null first, so passing
        // null silences all reports.
        this.actionListener = listener;
    }

    /**
     * The value is stored even when the checkbox is not yet inflated; only a checkbox that exists
     * is updated, and a new one takes the stored value.
     */
    public void setPrivacyChecked( boolean privacyChecked ) {
        try {
            this.privacyChecked = privacyChecked;
            if (privacyCheck != null) {
                privacyCheck.setChecked( privacyChecked );
            }

        }catch( Exception e ){
            // Ignore
        }
    }

    /**
     * Works like setPrivacyChecked for the terms checkbox: the value is always stored and is
     * copied to the checkbox only if the checkbox exists.
     */
    public void setTermsChecked( boolean termsChecked ) {
        try {
            this.termsChecked = termsChecked;
            if (termsCheck != null) {
                termsCheck.setChecked( termsChecked );
            }

        }catch( Exception e ){
            // Ignore
        }
    }

    /**
     * Tells the listener whether the scroll view has reached its bottom, while the fragment is
     * resumed.
     */

    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            try {
                if (scrollListening) {
                    // getChildAt(0) returns null for an empty scroll view; the resulting exception
                    // is caught and nothing is reported.
                    View targetView = scrollView.getChildAt(0);
                    // The content counts as at the bottom when the child's bottom edge, less a
                    // 10-pixel margin, is within the lower edge of the visible area. Example:
                    // child bottom 1200, height 800 and scrollY 395 give 1190 <= 1195, which is at
                    // the bottom; scrollY 380 gives 1190 <= 1180, which is false.
                    boolean isAtBottom = (targetView.getBottom() - 10 <= scrollView.getHeight() + scrollView.getScrollY());
                    if (actionListener != null && (firstScrollPending || isAtBottom != wasAtBottom))
                        actionListener.onEmailChecked(isAtBottom);
                    // Updated even when no listener is set, so a listener added later is told only
                    // of the next change.
                    wasAtBottom = isAtBottom;
                    firstScrollPending = false;
                }
            }catch (Exception e){
                // Ignore
            }
        }
    };
    /**
     * Rereads SplashPhoneKid.sessionActive and updates the recovery text and block the same way
     * onCreateView does. Call it only after the view exists: before onCreateView rootView is null,
     * and the exception is only logged.
     */
    public void refreshRecoverText() {
        try {
            TextView perm = (TextView) rootView.findViewById(R.id.content5);
            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.linRecover);
            boolean refresh = SplashPhoneKid.sessionActive;
            Log.d( "SplashFragment",String.valueOf(refresh) );
            if (refresh) {
                perm.setText(getString(R.string.assistant_msginfopin));
                ll.setVisibility(View.GONE);
            } else {
                perm.setText(getString(R.string.assistant_msginfopin2));
                ll.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
            Log.d( "SplashFragment", e.toString() );
        }
    }
}
