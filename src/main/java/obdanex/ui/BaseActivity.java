/*
 * Shared title-bar wiring for the picker screens. Both buttons get this activity as click listener
 * and carry their PictureFrom as tag, and onClick routes by view id and tag. Subclasses override
 * the two empty hooks to act on the folder button and the completion button.
 */
package obdanex.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolix.branotro.R;

import obdanex.PictureFrom;

/**
 * A picker screen with the title bar of pl_title_bar_layout: the left button cancels while nothing
 * is chosen (GALLERY) and completes once pictures are chosen (CAMERA); the right button opens the
 * gallery's folders.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView titleView;

    public final void showTitleBarLeft(PictureFrom from) {
        TextView left = (TextView) findViewById(R.id.pi_title_bar_left);
        left.setText(from == PictureFrom.CAMERA ? R.string.ps_complete : R.string.ps_cancel);
        left.setTag(from);
        left.setOnClickListener(this);
        left.setVisibility(View.VISIBLE);
    }

    public final void showTitleBarRight(PictureFrom from, int text) {
        TextView right = (TextView) findViewById(R.id.pi_title_bar_right);
        right.setText(text);
        right.setTag(from);
        right.setOnClickListener(this);
        right.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The right button is matched by id first, so its tag never affects routing; only the left
        // button is routed by tag.
        if (view.getId() == R.id.pi_title_bar_right) {
            openGalleryChooser();
        } else if (view.getTag() == PictureFrom.CAMERA) {
            submitSelection(view);
        } else {
            // Any tag other than CAMERA cancels: the screen answers result code 1022 and closes.
            setResult(1022);
            finish();
        }
    }

    public void openGalleryChooser() {
    }

    public void submitSelection(View view) {
    }
}
