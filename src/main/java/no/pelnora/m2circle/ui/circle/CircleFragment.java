/*
 * Fragment that shows a sign-in or registration page for one of three page types and attaches the
 * matching auth flow. onCreate reads the page, circle id and register flag from the arguments and
 * looks the circle up. onCreateView picks the layout from the page type and the flag.
 * onViewCreated then builds the flow (0 phone, 1 email, anything else identity) and binds its
 * views. handleIntent and canGoBack call into that flow, so they work only after onViewCreated has
 * run.
 */
package no.pelnora.m2circle.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.pelnora.m2.core.NetspaceService;
import no.pelnora.m2circle.R;
import no.pelnora.m2circle.core.chatlibs.ChatManager;

/**
 * Fragment for signin and registration
 *
 */
public class CircleFragment extends Fragment {

    /**
     * 0 selects the phone pages, 1 the email pages, and any other value the manual or identity
     * pages.
     */
    private int pageType = 0;
    private boolean isRegister = false;
    CircleAuthFlow page;
    private NetspaceService circle;

    /**
     * The page number, circle id and register flag are kept in the arguments, so a recreated
     * fragment gets them back.
     */
    public CircleFragment() {
    }

    public CircleFragment(int page, String contextId, boolean isRegister) {
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("SELECTED_CIRCLE", contextId);
        args.putBoolean("register", isRegister);
        setArguments(args);
        // onCreate overwrites this with the value from the arguments.
        this.isRegister = isRegister;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        int id;
        switch (pageType) {
            case 0:
                if (isRegister) {
                    id = R.layout.fragment_phonenumber_register_layout;
                } else {
                    id = R.layout.fragment_phonenumber_sign_in_layout;
                }
                break;
            case 1:
                if (isRegister) {
                    id = R.layout.fragment_email_register_layout;
                } else {
                    id = R.layout.fragment_email_sign_in_layout;
                }
                break;
            default:
                if (isRegister) {
                    id = R.layout.fragment_manual_registration_layout;
                } else {
                    id = R.layout.fragment_manual_sign_in_layout;
                }
                break;
        }

        // Passes false because the fragment manager attaches the returned view to the container.
        View rootView = getActivity().getLayoutInflater().inflate(
                id, container, false);

        // The page type is stored as the view's tag, so code holding only the view can tell which
        // page it is.
        rootView.setTag(pageType);
        return rootView;
    }

    public void handleIntent(Intent intent) {
        page.handleResult(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a page argument the fragment cannot pick a layout, so it fails here instead.
        if (!getArguments().containsKey("page")) {
            throw new RuntimeException(
                    "Fragment must contain a \"page\" argument!");
        }
        pageType = getArguments().getInt("page");
        isRegister = getArguments().getBoolean("register");
        circle = ChatManager.getInstance().getNetspace(getArguments().getString("SELECTED_CIRCLE"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        switch (pageType) {
            case 0:
                page = new PhoneAuthFlow(this.circle,(ActionBarActivity) getActivity(), view, isRegister);
                break;
            case 1:
                page = new EmailAuthFlow(this.circle,(ActionBarActivity) getActivity(), view, isRegister);
                break;
            default:
                page = new IdentityLoginFlow(this.circle,(ActionBarActivity) getActivity(), view, isRegister);
        }
        // Runs once the view exists, so the flow can find its controls in it.
        page.bindViews();
    }

    public boolean canGoBack() {
        // Back is allowed only while the flow reports no operation in progress.
        return !page.getInProgress();
    }
}
