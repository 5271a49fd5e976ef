import static org.junit.Assert.assertEquals;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.appcompat.app.AppCompatActivity;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test public void resources() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals("Branotro", a.getString(com.garvolix.branotro.R.string.branotro));
        com.rey.material.app.Dialog d = new com.rey.material.app.Dialog(a);
        d.show();
    }
}
