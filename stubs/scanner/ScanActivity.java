// Stand-in for the QR-code scanner that the app starts by the action "<package>.STARTEWM": a
// scanner needs a camera, which can't be had here, so it says so and goes back.
package scanner;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class ScanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "没有可用的摄像头，无法扫码", Toast.LENGTH_SHORT).show();
		finish();
	}
}
