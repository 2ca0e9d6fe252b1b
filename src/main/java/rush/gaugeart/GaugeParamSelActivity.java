/*
 * Shows one gauge screen of the current configuration at a time, lets the user page between
 * screens, add or delete them, and pick 1, 2 or 4 gauges for the shown one. The static LOAD_INDEX
 * is the page being edited and is shared with other screens. The button listener changes that
 * index, or the selection held by CurrentConfig, and then calls LoadState, which rebuilds the
 * title, the page text and the gauge fragment from that state. The options menu leads to saving,
 * which is only allowed once every screen is initialized, or back to other screens.
 */
package rush.gaugeart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import rush.gaugeart.Fragments.PlaceholderFragment_1G;
import rush.gaugeart.Fragments.PlaceholderFragment_2G;
import rush.gaugeart.Fragments.PlaceholderFragment_4G;
import rush.gaugeart.Model.CurrentConfig;
import rush.gaugeart.Model.GaugeSelections;

import timber.log.Timber;

public class GaugeParamSelActivity extends Activity
{
    private static final String TAG = "rush.gaugeart.GaugeParamSelActivity";
    /**
     * Zero-based index of the screen being edited. It is static so it outlives this instance, and
     * LoadConfigActivity sets it to 0 before opening this screen. LoadState reads the selection at
     * this index, and the next and previous methods keep it within 0 to the screen count minus
     * one.
     */
    public static int LOAD_INDEX;
    Button bttn_Prev, bttn_Next, bttn_Delete, bttn_S1, bttn_S2, bttn_S4;
    TextView tvPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            // If the app has not been initialized, then restart through the launcher activity
            if(!LaunchActivity.GetInitializedStatus())
            {
                // The package's launch intent with FLAG_ACTIVITY_CLEAR_TASK clears the task so the
                // app starts over from its launch activity; the setup below still runs in this
                // instance.
                Intent restartIntent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getBaseContext().getPackageName());
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(restartIntent);
            }

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_gauge_param_sel_image);

            bttn_Prev = findViewById(R.id.bttn_PrevPage);
            bttn_Prev.setOnClickListener(onBtnClick);
            bttn_Next = findViewById(R.id.bttn_NextPage);
            bttn_Next.setOnClickListener(onBtnClick);
            bttn_Delete = findViewById(R.id.bttn_DeletePage);
            bttn_Delete.setOnClickListener(onBtnClick);
            bttn_S1 = findViewById(R.id.bttn_Sel1);
            bttn_S1.setOnClickListener(onBtnClick);
            bttn_S2 = findViewById(R.id.bttn_Sel2);
            bttn_S2.setOnClickListener(onBtnClick);
            bttn_S4 = findViewById(R.id.bttn_Sel4);
            bttn_S4.setOnClickListener(onBtnClick);
            tvPageIndex = findViewById(R.id.txt_PageIndex);

            // Loads state based on selections
            LoadState();

            // Set text appearance for all buttons based on screen size
            SetTextAppearance();
        }
        catch(Exception e)
        {
            // Any exception during setup is only logged, and the activity stays open with whatever
            // was set up before it.
            Timber.e(e.toString());
        }
    }

    // Sets text appearance based on screen size
    private void SetTextAppearance()
    {
        // Diagonal size in inches: the pixel width and height divided by densityDpi give inches on
        // each side, which are combined with Pythagoras.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int density = dm.densityDpi;
        double wi = (double)width / (double)density;
        double hi = (double)height / (double)density;

        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        double screenInches = Math.sqrt(x + y);

        // Example: 1080 x 1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) ≈ 4.59,
        // so the default text stays. Only diagonals over 6 inches switch all six buttons to the
        // large style.
        if(screenInches > 6)
        {
            bttn_S1.setTextAppearance(this, android.R.style.TextAppearance_Large);
            bttn_S2.setTextAppearance(this, android.R.style.TextAppearance_Large);
            bttn_S4.setTextAppearance(this, android.R.style.TextAppearance_Large);
            bttn_Prev.setTextAppearance(this, android.R.style.TextAppearance_Large);
            bttn_Next.setTextAppearance(this, android.R.style.TextAppearance_Large);
            bttn_Delete.setTextAppearance(this, android.R.style.TextAppearance_Large);
        }
    }

    private void SetIndexText(String pageNum)
    {
        tvPageIndex.setText(pageNum);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes this screen, and SelectECUActivity is then started, so back
        // lands on ECU selection rather than on whatever was below in the stack.
        super.onBackPressed();
        Intent intent = new Intent(getBaseContext(), SelectECUActivity.class);
        startActivity(intent);
    }

    // Handle listeners for page navigation and gauge count buttons
    private View.OnClickListener onBtnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Selection of the current page. The gauge-count cases change it in place, and
            // LoadState then swaps the fragment to match.
            GaugeSelections gs = CurrentConfig.GetSelectionObj(LOAD_INDEX);

            switch (v.getId())
            {
                case R.id.bttn_NextPage:
                    GotoNextScreen();
                    break;
                case R.id.bttn_PrevPage:
                    GotoPrevScreen();
                    break;
                case R.id.bttn_DeletePage:
                    DeleteScreen();
                    break;
                case R.id.bttn_Sel1:
                    gs.setGaugeCount(1);
                    LoadState();
                    break;
                case R.id.bttn_Sel2:
                    gs.setGaugeCount(2);
                    LoadState();
                    break;
                case R.id.bttn_Sel4:
                    gs.setGaugeCount(4);
                    LoadState();
                    break;
                default:
                    break;
            }
        }
    };

    // Determine which selection was made for default preview image
    void LoadState()
    {
        try
        {
            // The index is zero-based while the label is one-based: LOAD_INDEX 0 with 3 screens
            // gives "Page 1 / 3". The same text goes to the action bar title and to the page text
            // view.
            String strPageIndex = "Page " + (LOAD_INDEX+1) + " / " + CurrentConfig.GetScreenCount();
            getActionBar().setTitle(strPageIndex);
            SetIndexText(strPageIndex);

            // Load correct fragment based on # of gauges selected
            GaugeSelections gs = CurrentConfig.GetSelectionObj(LOAD_INDEX);
            // Counts other than 1, 2 and 4 match no case, so containerGP keeps its current
            // fragment. Each matched case builds a new fragment and uses replace, so the old one
            // is removed rather than stacked.
            switch (gs.getGaugeCount())
            {
                case 1:
                    PlaceholderFragment_1G pf_1G = new PlaceholderFragment_1G();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.containerGP, pf_1G).commit();
                    break;

                case 2:
                    PlaceholderFragment_2G pf_2G = new PlaceholderFragment_2G();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.containerGP, pf_2G).commit();
                    break;

                case 4:
                    PlaceholderFragment_4G pf_4G = new PlaceholderFragment_4G();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.containerGP, pf_4G).commit();
                    break;
            }
        }
        catch(Exception e)
        {
            Timber.e(e.toString());
        }
    }

    // Increase indexer to navigate to next screen, adding a screen (up to 10) when on the last one
    private void GotoNextScreen()
    {
        // A screen is only added when on the last page and below MAX_SCREENS. Example: with 3
        // screens at index 2, if AddScreen brings the count to 4, the increment gives 3 and 3 % 4
        // = 3, the new page. At the limit, the last index plus one equals the count, so the modulo
        // wraps it to 0.
        if(CurrentConfig.GetScreenCount() < CurrentConfig.MAX_SCREENS && LOAD_INDEX == CurrentConfig.GetScreenCount()-1)
            CurrentConfig.AddScreen();

        LOAD_INDEX++;
        LOAD_INDEX = LOAD_INDEX % CurrentConfig.GetScreenCount();

        // Reload state
        LoadState();
    }

    // Decrease indexer to navigate to previous screen
    private void GotoPrevScreen()
    {
        // Wraps backwards: index 0 goes to -1 and is reset to the last page, so with 3 screens it
        // becomes 2.
        LOAD_INDEX--;
        if(LOAD_INDEX < 0)
            LOAD_INDEX = CurrentConfig.GetScreenCount()-1;

        // Reload state
        LoadState();
    }

    // Delete current screen
    private void DeleteScreen()
    {
        try
        {
            // The index to show next comes from RemoveScreen's return value. If that call throws,
            // LOAD_INDEX keeps its old value, a toast is shown and no reload happens.
            LOAD_INDEX = CurrentConfig.RemoveScreen(LOAD_INDEX);

            // Reload state
            LoadState();
        }
        catch(Exception ex)
        {
            MakeToast("There was an error trying to delete this screen.");
            Timber.e("There was an error trying to delete this screen. " + ex.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gauge_param_sel, menu);

        // Each title is rewrapped in a SpannableString with a white foreground span over its whole
        // length, so the items show as white text.
        for(int i = 0; i < menu.size(); i++)
        {
            MenuItem mi = menu.getItem(i);
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            mi.setTitle(s);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if(id == R.id.mnu_saveconfig)
        {
            Intent intent;

            // If all screens have been initialized, then we can move to save -- otherwise STOP here and don't allow save
            if(CurrentConfig.AllScreensInitialized())
            {
                intent = new Intent(getBaseContext(), SaveConfigActivity.class);
                startActivity(intent);
            }
            else
            {
                MakeToast("All gauge screens are not initialized. Please initialize them first by visiting each one.");
            }

            return true;
        }

        if(id == R.id.mnu_backecu)
        {
            Intent intent = new Intent(getBaseContext(), SelectECUActivity.class);
            startActivity(intent);
            return true;
        }

        if(id == R.id.mnu_gauge_mainmenu)
        {
            Intent intent = new Intent(getBaseContext(), ConfigChoicesActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void MakeToast(String str) {
        Toast toast = Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
