/*
 * Builds its dialog from fragment arguments: newInstance packs type and param into a Bundle,
 * onCreate reads them back, and onCreateDialog picks the message from type and wires the two
 * links. The host becomes the listener on attach only if it implements the nested interface, and
 * is dropped on detach. requestAction uses that listener to forward the chosen action.
 */
package userauthentication;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvolix.branotro.R;
import com.rey.material.app.SimpleDialog;

/**
 * Welcome dialog for a visitor who is not logged in. The type names the screen that opened it
 * (0 welcome, 3 favourites, 4 saved searches, 5 ad posting) and picks the message. The param is
 * handed on with each action to the host's OnFragmentInteractionListener, which opens the login
 * dialog (LOGIN) or the password reset page (FORGOTPASS).
 */
public class WelcomeFragment extends com.rey.material.app.DialogFragment {

    public int type;
    public String param = "";
    public OnFragmentInteractionListener listener;

    public static WelcomeFragment newInstance(int type, String param) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null; the actions then only
        // close the dialog.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to its former activity.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive recreation, so type and param are restored from them after a
        // configuration change too.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            // Bundle.getString with a default returns that default for a missing or null value, so
            // a null param passed to newInstance comes back as empty.
            param = getArguments().getString("param", "");
        }
    }

    @Override
    public com.rey.material.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_welcome, null);

        int message;
        switch (type) {
            case 3:
                message = R.string.lblfavheadertext2;
                break;
            case 4:
                message = R.string.savedagentheadertext2;
                break;
            case 5:
                message = R.string.user_addnewpost;
                break;
            // Any type other than 3, 4 or 5, including 0, gets the general user text.
            default:
                message = R.string.user_info;
                break;
        }
        ((TextView) view.findViewById(R.id.tvUsrMsg)).setText(message);
        view.findViewById(R.id.btnPrivateSellerLogin).setOnClickListener(v -> requestAction("LOGIN"));
        view.findViewById(R.id.tv_forgpass).setOnClickListener(v -> requestAction("FORGOTPASS"));

        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight);
        // DialogFragment hands dismiss and cancel to its builder
        mBuilder = builder;
        builder.title(getString(R.string.kirjaudu_tai_luo_tili));
        builder.negativeAction(getString(R.string.cancelCaps));
        com.rey.material.app.Dialog dlg = builder.build(getActivity());
        dlg.contentView(view);
        // Dismissing with state loss allowed lets cancel work even after the host has saved its
        // state.
        dlg.negativeActionClickListener(v -> dismissAllowingStateLoss());
        return dlg;
    }

    /**
     * Closes the dialog, then hands the action and this dialog's param to the host.
     */
    public final void requestAction(String actionCode) {
        // Taken before dismissing, so the host is still reached if dismissal detaches the fragment
        // and onDetach clears the field.
        OnFragmentInteractionListener host = listener;
        dismissAllowingStateLoss();
        if (host != null) {
            host.onActionRequested(actionCode, param);
        }
    }

    public interface OnFragmentInteractionListener {
        void onActionRequested(String actionCode, String actionParam);
    }
}
