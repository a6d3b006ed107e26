/*
 * Home screen that pages through module categories and lets the user open, buy, download, reset or
 * search modules, then starts card reviews. onCreate sets up the singletons, push registration,
 * the account check and the category pager, and then either starts a module reload or initialises
 * billing. Background work is kept in the static runningTasks map under "categoryId_moduleId", so
 * a recreated activity can reattach to tasks an earlier instance started. Download progress and
 * tap handling read that same map. The pager position is kept in currentItem: it is saved to
 * settings and to the bundle, and run() applies it once the pager has pages. Dialogs are built and
 * shown by onCreateDialog, keyed by small integer ids.
 */
package com.dranenix.pocketcards;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranenix.pocketcards.billing.AccountHelper;
import com.dranenix.pocketcards.billing.BillingConfig;
import com.dranenix.pocketcards.billing.PurchaseChecker;
import com.dranenix.pocketcards.category.CategoryPagerAdapter;
import com.dranenix.pocketcards.category.ModuleGridFragment;
import com.dranenix.pocketcards.category.ModuleSelectListener;
import com.dranenix.pocketcards.data.CardsDatabase;
import com.dranenix.pocketcards.data.LicenseType;
import com.dranenix.pocketcards.data.Module;
import com.dranenix.pocketcards.data.ModuleCategory;
import com.dranenix.pocketcards.review.ReviewActivity;
import com.dranenix.pocketcards.review.ReviewCustomActivity;
import com.flurry.android.FlurryAgent;
import com.renlalix.autofit.StorageManager;
import com.renlalix.autofit.Stopwatch;
import com.renlalix.view.ViewPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.robotmedia.billing.a.a;
import net.robotmedia.billing.b.c;
import net.robotmedia.billing.b.d;

/**
 * Implements Runnable so that the activity itself can be posted to handler to restore the pager
 * position.
 */
public class MainActivity extends FragmentActivity implements ModuleSelectListener, Runnable {

    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Read by purchaseModule, which only shows a toast while this is false.
     */
    boolean billingSupported;

    // Tasks that are currently running, keyed by categoryId + "_" + moduleId
    static final Map runningTasks = new HashMap();

    ViewPager pager;
    /**
     * The page index that run() restores. It comes from settings on a fresh launch and from the
     * bundle on recreation, and onStop refreshes it.
     */
    private int currentItem;

	/**
	 * Holds the most recent dialog built by onCreateDialog.
	 */
	AlertDialog dialog;
    ProgressDialog loadingDialog;
    StorageManager storageManager;
    CardsDatabase moduleRepository;
    private a billingObserver;

    /**
     * Categories from the database. Their count decides swiping, toolbar binding and the modulo in
     * run().
     */
    List categories;

    CategoryPagerAdapter pagerAdapter;

    AppPreferences settings;

    Context appContext;
    Context context;

	com.google.android.gms.gcm.GoogleCloudMessaging gcm;
    AtomicInteger nextRequestId = new AtomicInteger();
    String registrationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getExtras returns null when the launching intent carries no extras, and then the update
        // flag stays false.
        Bundle extras = getIntent().getExtras();

        boolean forceUpdate = false;

        if (extras != null) {
            forceUpdate = extras.getBoolean("update_modules");
        }

        context = this;
        appContext = context.getApplicationContext();

        // Initializing settings and database
		settings = AppPreferences.getInstance(context);
        moduleRepository = CardsDatabase.getInstance(this);
        storageManager = StorageManager.getInstance(this);

		// Push registration is skipped when Build.PRODUCT is a substring of "google_sdk" and when
		// Play services are unusable. It also registers only if no id is stored yet.
		if (!"google_sdk".contains(Build.PRODUCT) && checkPlayServices()) {
			gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
			registrationId = AppPreferences.getInstance(this).getGcmRegistrationId();

			if (registrationId == null) {
				registerGcm();
			}
		}

		if (!"google_sdk".contains(Build.PRODUCT)) {
			checkGoogleAccount();
		}

		initAppsFlyer();

        // This must run only once per onCreate, because it also stores the current language and a
        // second call would report no change.
        boolean forceLanguageUpdate = hasLanguageChanged();

		// Prepare categories
        categories = moduleRepository.getAllCategories();

        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), categories);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(new PageScrollListener(this));

        // With one category or none there is nothing to page to, so swiping and both arrow buttons
        // are switched off.
        if (categories.size() <= 1) {
            pager.setSwipeableLeft(false);
            pager.setSwipeableRight(false);
            findViewById(R.id.mainLeftBut).setVisibility(View.INVISIBLE);
            findViewById(R.id.mainRightBut).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.mainLeftBut).setOnClickListener(new PrevPageClickListener(this));
        findViewById(R.id.mainRightBut).setOnClickListener(new NextPageClickListener(this));

        if (categories.size() != 0) {
            bindToolbarButtons();
        }

        // A reload starts only on a fresh launch, never on recreation, so rotating does not start
        // a second load.
        if ((System.currentTimeMillis() - settings.getLastRefreshTime() > DateUtils.WEEK_IN_MILLIS || forceUpdate || forceLanguageUpdate)
                && savedInstanceState == null) {

            // Refresh modules if last refresh was more than a week ago, an update was requested or language changed

            // Check connectivity
            if (!isOnline()) {
                // When offline, the reload is skipped, and initBilling is not reached on this
                // launch either.
                showNetworkUnavailable();
            } else {
                // Refresh modules
                loadingDialog = new ProgressDialog(context);
                // Not cancelable, so the user cannot dismiss it while the load task runs.
                loadingDialog.setCancelable(false);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setTitle(R.string.modules_load_title);
                loadingDialog.setMessage(getString(R.string.modules_load_text));
                loadingDialog.show();

                // After a language change the task receives null instead of the current category
                // list.
                if (forceLanguageUpdate) {
                    new ModuleLoadTask(this, null).execute();
                } else {
                    new ModuleLoadTask(this, categories).execute();
                }
            }
        } else {
            // Billing is initialised here only when no reload is due, and it is asked to restore
            // purchases.
            initBilling(true);
        }

        if (savedInstanceState != null) {

			// Restore pager position
			currentItem = savedInstanceState.getInt("currItem");

			// runningTasks is static, so it still holds tasks that the destroyed instance started;
			// each one is handed to this new activity.
			for (AsyncTask task : (Collection<AsyncTask>) runningTasks.values())
				switch (!(task instanceof DownloadTask) ? !(task instanceof ModuleLoadTask) ? 2 : 1 : 0) {
				// The switch maps DownloadTask to 0, ModuleLoadTask to 1 and anything else to 2.
				// There is no case for 2, so other tasks are left alone.
				case 0:
					((DownloadTask) task).attach(this);
					break;
				case 1:
					// A new spinner replaces the one owned by the old activity, and it is shown
					// only if the load has not finished.
					loadingDialog = new ProgressDialog(context);
					loadingDialog.setCancelable(false);
					loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					loadingDialog.setTitle(R.string.modules_load_title);

					((ModuleLoadTask) task).attach(this, loadingDialog);

					if (!((ModuleLoadTask) task).isLoaded())
						loadingDialog.show();
					break;
				}

        } else {

			// Init variables
			currentItem = settings.getWorkspace();

			// A negative stored workspace becomes categories.size(). Example: with 3 categories,
			// run() then places page 3 + 3 % 3 = 3.
			if (currentItem < 0)
				currentItem = categories.size();

			// Check update counter
			checkUpdateCounter();

			// The crash handler is installed on a fresh launch only, not on recreation.
			Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
		}

		// Start AppsFlyer
		com.appsflyer.AppsFlyerLib.sendTracking(getApplicationContext());

        if (settings.isFirstTimeLaunched()) {
            // Only the first launch writes this flag back, so later launches do no write.
            settings.setFirstTimeLaunched(false);
        }
    }

    /**
     * Starts the Stopwatch, builds a MainBillingListener from this activity and the
     * restorePurchases flag, and hands both the listener and the activity to the billing library.
     */
    private void initBilling(boolean restorePurchases) {
        Stopwatch.start();
        billingObserver = new MainBillingListener(this, this, restorePurchases);
        net.robotmedia.billing.a_2.a(billingObserver);
        net.robotmedia.billing.a_2.a(this);
    }

	/**
	 * Builds the dialog for id, stores it in dialog and shows it directly. The return value comes
	 * from Activity.onCreateDialog(int), which returns null by default. So showDialog keeps
	 * nothing for the id, and every showDialog call rebuilds the dialog with fresh args.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
        Resources res = getApplicationContext().getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        switch (id) {

            case 0:
                // Download dialog
                builder.setTitle(getResources().getString(R.string.download_dialog_title));
                builder.setMessage(getResources().getString(R.string.download_dialog_msg));
                builder.setCancelable(true);
                builder.setPositiveButton(res.getString(R.string.yes), new DismissDialogListener(this));
                builder.setNegativeButton(res.getString(R.string.no), new CancelDialogListener(this));
                dialog = builder.create();
                break;

            case 1:
                // Delete module dialog
                builder.setTitle(res.getString(R.string.delete_dialog_title));
                builder.setMessage(res.getString(R.string.delete_dialog_msg));
                builder.setCancelable(true);
                // args is passed unchanged to DeleteModuleListener.
                builder.setPositiveButton(res.getString(R.string.yes), new DeleteModuleListener(this, args));
                builder.setNegativeButton(res.getString(R.string.no), new NeutralDialogListener(this));
                dialog = builder.create();
                break;

            case 2:
                // Clear module dialog
                builder.setTitle(res.getString(R.string.clear_dialog_title));
                builder.setMessage(res.getString(R.string.clear_dialog_msg));
                builder.setCancelable(true);
                // args is passed unchanged to ResetModuleListener.
                builder.setPositiveButton(res.getString(R.string.yes), new ResetModuleListener(this, args));
                builder.setNegativeButton(res.getString(R.string.no), new ConfirmDialogListener(this));
                dialog = builder.create();
                break;

            case 4:
                // Download modules dialog
                builder.setTitle(getResources().getString(R.string.mod_download_dialog_title));
                builder.setView(inflater.inflate(R.layout.dialog_download, null));
                builder.setCancelable(true);
                builder.setPositiveButton(res.getString(R.string.yes), new ReloadModulesListener(this));
                builder.setNegativeButton(res.getString(R.string.no), new ResetCategoryNameListener(this));
                dialog = builder.create();
                break;

            case 5:
                // Search Dialog
                builder.setTitle(getResources().getString(R.string.search_dialog_title));
                View v = inflater.inflate(R.layout.dialog_search_default, null);

                // The current category is found through pagerAdapter.getRealPosition(pager) rather
                // than the pager's raw index.
                ModuleCategory curCategory = (ModuleCategory) categories
                        .get(this.pagerAdapter.getRealPosition(pager));

                final List<Module> modules = moduleRepository.getUpToDateModules(curCategory.getCategoryId());
                final List<String> moduleNames = new ArrayList<>(modules.size());

				for (Module module : modules)
					moduleNames.add(module.moduleName);

                // With no up-to-date modules, a toast shows and null is returned before any dialog
                // is built or shown.
                if (modules.size() == 0) {
                    Toast.makeText(context, getString(R.string.search_no_active_modules), Toast.LENGTH_SHORT)
                            .show();
                    return null;
                }

                final ListView searchListView = (ListView) v.findViewById(R.id.searchModuleList);
                searchListView.setAdapter(new ArrayAdapter<>(
						context,
						android.R.layout.select_dialog_singlechoice,
						android.R.id.text1,
						moduleNames
				));

				final EditText inputText = (EditText) v.findViewById(R.id.dialogSearchText);
				inputText.setOnEditorActionListener(new SearchEditorActionListener(this));

                builder.setView(v);

                // OK gets no click listener here. SearchDialogShowListener receives the list view,
                // the modules, the category and the input field when the dialog is shown.
                builder.setCancelable(true)
                        .setPositiveButton(res.getString(R.string.ok), null)
                        .setNegativeButton(res.getString(R.string.cancel), new OtherDialogListener(this));

                dialog = builder.create();
                dialog.setOnShowListener(new SearchDialogShowListener(this, searchListView, modules, curCategory, inputText));
                break;

            case 6:
                // Shop dialog
                String categoryId = args.getString("categoryId");
                String moduleId = args.getString("moduleId");

                String category = args.getString("category");
                String module = args.getString("module");

                // module_type holds LicenseType.code as written by onModuleSelected. FULL, or any
                // type other than the three cases, throws.
                LicenseType type = LicenseType.fromCode(args.getInt("module_type"));
                String desc = args.getString("description");

                switch (type) {
                    case INACTIVE:
                        // Each branch shows its own dialog and returns early instead of reaching
                        // the shared show at the end. Its buttons get null listeners, and the show
                        // listener receives the ids and names it needs to act on a choice.
                        builder.setTitle(R.string.shop_inactive_title)
                                .setMessage(desc)
                                .setPositiveButton(R.string.shop_buy, null)
                                .setNegativeButton(R.string.shop_free, null);

                        dialog = builder.create();
                        dialog.setOnShowListener(new DialogButtonsShowListener(this, categoryId, moduleId, args));
                        dialog.show();
                        return super.onCreateDialog(id);

                    case DEMO:
                        builder.setTitle(R.string.shop_demo_title)
                                .setPositiveButton(R.string.shop_buy, null)
                                .setNeutralButton(R.string.shop_ads, null)
                                .setNegativeButton(R.string.shop_watch_demo, null);

                        dialog = builder.create();
                        dialog.setOnShowListener(new PurchaseDialogShowListener(this, categoryId,
                                moduleId, category, module));
                        dialog.show();
                        return super.onCreateDialog(id);

                    case ADS:
                        builder.setTitle(R.string.shop_ads_title)
                                .setPositiveButton(R.string.shop_buy, null)
                                .setNegativeButton(R.string.shop_watch_ads, null);

                        dialog = builder.create();
                        dialog.setOnShowListener(new AdsChoiceDialogListener(this, categoryId, moduleId, category, module));
                        dialog.show();
                        return super.onCreateDialog(id);

                    default:
                        throw new IllegalArgumentException();
                }

            case 7:
                // Demo choice dialog
				categoryId = args.getString("categoryId");
				moduleId = args.getString("moduleId");
				desc = args.getString("description");

                // demo_count from args is formatted into the shop_demo string to label the
                // negative button.
                String btn1 = String.format(getString(R.string.shop_demo), args.getInt("demo_count"));

                builder.setTitle(R.string.shop_free_title)
						.setMessage(desc)
                        .setPositiveButton(R.string.shop_ads, null)
                        .setNegativeButton(btn1, null);

                dialog = builder.create();
                dialog.setOnShowListener(new PurchaseDialogListener(this, categoryId, moduleId));
                break;

            case 8:
                // Help Dialog
                FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.dialog_help, null);
                ((TextView) frameLayout.findViewById(R.id.helpTextView)).setMovementMethod(LinkMovementMethod.getInstance());

                builder.setTitle(getString(R.string.dialog_help_title))
                        .setView(frameLayout)
                        .setCancelable(true)
                        .setNeutralButton(res.getString(R.string.ok), null);
                dialog = builder.create();
                break;

			case 9:
				// Ask to rate dialog
				builder.setTitle(getResources().getString(R.string.ask_rate_dialog_title))
						.setMessage(getResources().getString(R.string.ask_rate_dialog_message))
						.setCancelable(true)
						.setPositiveButton(res.getString(R.string.ask_rate_dialog_rate), new RateListener(this))
						.setNegativeButton(res.getString(R.string.ask_rate_dialog_never), new RateDialogLaterListener(this))
						.setNeutralButton(getString(R.string.ask_rate_dialog_defer), new RateDialogRetryListener(this));
				dialog = builder.create();
				break;

            default:
                dialog = null;
        }

		dialog.show();
		return super.onCreateDialog(id);
	}

	/**
	 * Fetches the transactions for the name, picks the one with the largest g, and applies its
	 * state f to the products named by e. The comparison is strict, so the earliest entry wins a
	 * tie: g values 5, 9, 9 pick the first 9. An empty list changes nothing.
	 */
	void applyPurchaseState(String moduleName) {

		List<c> transactions = net.robotmedia.billing.a_2.a(
				this,
                moduleName
		);

		if (transactions.size() == 0) {
			return;
		}

		c lastTransaction = transactions.get(0);

		for (int i = 1; i < transactions.size(); i++) {
			if (lastTransaction.g < (transactions.get(i)).g) {
				lastTransaction = transactions.get(i);
			}
		}

		// PURCHASED marks the products FULL. REFUNDED or CANCELLED marks them INACTIVE and then
		// removes them by product id. Any other state leaves the database as it is.
		if (lastTransaction.f == d.PURCHASED) {
            moduleRepository.updateTypeForProducts(LicenseType.FULL,
					lastTransaction.e);
		}
		else if (lastTransaction.f == d.REFUNDED
				|| lastTransaction.f == d.CANCELLED) {
            moduleRepository.updateTypeForProducts(LicenseType.INACTIVE,
					lastTransaction.e);
            moduleRepository.removeByProductId(lastTransaction.e);
		}
	}

	/**
	 * Requires a connection. Each fragment of the category starts showing the download before the
	 * work begins. A FULL licence goes through the billing library with a
	 * FullPurchaseBillingListener and a PurchaseChecker, while other licences start a
	 * DownloadTask.
	 */
	final void unlockModule(String categoryId, String moduleId, LicenseType licenceType) {

		if (!isOnline()) {
			showNetworkUnavailable();
		} else {

            for (ModuleGridFragment fragment : (List<ModuleGridFragment>) pagerAdapter
                    .getFragmentsByCategoryId(categoryId)) {

                // Null fragment entries are skipped.
                if (fragment != null) {
                    fragment.startDownload(moduleId);
                }
            }

			if (licenceType == LicenseType.FULL) {
				net.robotmedia.billing.a_2.a(
						new FullPurchaseBillingListener(this, this, categoryId, moduleId)
				);
				net.robotmedia.billing.a_2.a(new PurchaseChecker(new BillingConfig()));
                net.robotmedia.billing.a_2.a(context);
			} else {
				DownloadTask task = new DownloadTask(this);
				// The task is registered before execute, so onModuleSelected ignores repeated taps
				// and getDownloadPercent can see it from the start. Example key: categoryId "lang"
				// with moduleId "verbs" gives "lang_verbs". The licence is passed as its numeric
				// code in string form.
				runningTasks.put(categoryId + "_" + moduleId, task);
				task.execute(categoryId, moduleId, String.valueOf(licenceType.code));
			}
		}
	}

    final void bindToolbarButtons() {
        findViewById(R.id.mainAddBut).setOnClickListener(new CreateCardClickListener(this));
        findViewById(R.id.mainSearchBut).setOnClickListener(new CategoriesDialogClickListener(this));
        findViewById(R.id.mainHelpBut).setOnClickListener(new ShowDialogClickListener(this));
        findViewById(R.id.mainShareBut).setOnClickListener(new ShareButtonListener(this));
    }

	/**
	 * Counts launches down to the rate dialog. A positive value drops by one (3 becomes 2), zero
	 * shows dialog 9's runnable on the UI thread, and a negative value does neither. Zero is not
	 * changed here, so the dialog comes back on each fresh launch while the setting stays 0.
	 */
	private void checkUpdateCounter() {
		int counter = this.settings.getAskToRateCountdown();

		if (counter == 0) {
			runOnUiThread(new ShowDialogRunnable(this));

		} else if (counter > 0) {
			settings.setAskToRateCountdown(counter - 1);
		}
	}

    private void initAppsFlyer() {
        // The settings flag stops later launches from setting the AppsFlyer key again.
        if (!settings.isAppsFlyerInited()) {
            com.appsflyer.AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsflyer_dev_key));
            settings.setAppsFlyerInited(true);
        }
    }

	// Set while the account chooser is open, so it is not shown twice
	private static boolean accountPickPending = false;

	/**
	 * Runs only while no email is stored and no chooser is open; the flag is static, so a
	 * recreated activity does not reopen the chooser. With no Google account it shows a toast and
	 * finishes. Exactly one account is stored directly, and more than one opens the chooser.
	 */
	private void checkGoogleAccount() {
		if (!accountPickPending && settings.getEmail() == null) {

			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccountsByType("com.google");

			if (accounts.length == 0) {

				Toast.makeText(context, getString(R.string.accounts_none), Toast.LENGTH_LONG).show();
				finish();

			} else if (accounts.length > 1) {
				pickGoogleAccount();
			}
			else {
				settings.setEmail(AccountHelper.getGoogleAccountName(context));
			}
		}
	}

	private void pickGoogleAccount() {
		accountPickPending = true;

		Intent intent = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(
				null,
				null,
				new String[]{"com.google"},
				false,
				null,
				null,
				null,
				null
		);

		// Request code 6 is matched in onActivityResult, which clears accountPickPending.
		startActivityForResult(intent, 6);
	}

	@SuppressLint("DefaultLocale")
	private boolean hasLanguageChanged() {

		// Stores the lowercased language and returns true only when a different value was stored
		// before. A first run with nothing stored returns false. Example: stored "en" and current
		// "de" give true, and "de" is stored.
		String curLang = Locale.getDefault().getLanguage().toLowerCase();
		String prevLang = settings.getLocale();

		settings.setLocale(curLang);

		return prevLang != null && !prevLang.equals(curLang);
	}

	private boolean checkPlayServices() {
		int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// Zero is ConnectionResult.SUCCESS. A recoverable error gets the system dialog with
		// request code 5, and anything else gets a toast and finish. Both paths return false, and
		// onResume ignores the result.
		if (resultCode != 0) {

			if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(resultCode))
				com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(resultCode, this, 5).show();
			else {
				Toast.makeText(context, context.getString(R.string.gcm_not_supported), Toast.LENGTH_LONG).show();
				finish();
			}

			return false;
		}

		return true;
	}

	private void registerGcm() {
		// The task is started with three null strings as its arguments.
		new GcmRegisterTask(this).execute(new String[]{null, null, null});
	}

    final boolean isOnline() {
        ConnectivityManager connectivityManager =
        		(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo nw = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        return nw != null && nw.isConnected();
    }

    public void openModuleById(final String categoryId, final String moduleId, final LicenseType type) {
		Module module = moduleRepository.getModule(categoryId, moduleId);
		// Goes through purchaseModule, so type must be FULL or IllegalArgumentException is thrown.
		purchaseModule(module, type);
	}

    public void openModule(final Module module) {
		startReview(
				module.categoryName,
				module.moduleName,
				module.categoryId,
				module.moduleId,
				module.type
		);
	}

	/**
	 * Accepts only FULL. Unsupported billing or no connection shows a toast. Otherwise it
	 * registers a PurchaseListener for the module and passes the module's productId to the billing
	 * library.
	 */
	public void purchaseModule(final Module module, LicenseType type) {

		if (type != LicenseType.FULL) {
			throw new IllegalArgumentException();
		}

		if (!billingSupported) {
			Toast.makeText(context, context.getString(R.string.billing_not_supported), Toast.LENGTH_LONG).show();
		}
		else if (!isOnline()) {
			showNetworkUnavailable();
		} else {
			net.robotmedia.billing.a_2.a(
					new PurchaseListener(this, this, module)
			);
			net.robotmedia.billing.a_2.a(
					context,
					module.productId,
					true,
					null
			);
		}
	}

    /**
     * The percentage that the module's running download has reached, or -1 when none runs.
     */
    public int getDownloadPercent(String cId, String mId) {
        // Appending the char '_' to a String builds the same key as "_" in unlockModule, such as
        // "lang_verbs".
        DownloadTask task = (DownloadTask) runningTasks.get(cId + '_' + mId);
        return task == null ? -1 : task.percent;
    }

    @Override
    public void onModuleSelected(final String cId, final String mId) {

		Module module = moduleRepository.getModule(cId, mId);

		if (!runningTasks.containsKey(cId + '_' + mId))

			switch (module.type) {

                case INACTIVE:
                case DEMO:
                case ADS:
                    Bundle args = new Bundle();
                    args.putString("categoryId", cId);
                    args.putString("moduleId", mId);
                    args.putString("category", module.categoryName);
                    args.putString("module", module.moduleName);
                    args.putInt("module_type", module.type.code);
                    args.putInt("demo_count", module.demoCount);
                    args.putString("description", module.description);

                    showDialog(6, args);
                    break;

                case FULL:
                    if (!module.upToDate)
                        unlockModule(cId, mId, LicenseType.FULL);
                    else
                        openModule(module);
					break;

                default:
                    throw new IllegalArgumentException();
			}
	}

	public void startReview(String cName, String mName, String cId, String mId,
			LicenseType licenceType) {

		// A module whose countDeferred result is 0 only gets a toast. The module id "Custom"
		// selects ReviewCustomActivity, and the extras use the same keys as the shop dialog args.
		if (moduleRepository.countDeferred(cId, mId, null) == 0) {

			Toast.makeText(context, context.getString(R.string.review_module_empty),
					Toast.LENGTH_LONG).show();
		} else {
			Class<?> cls = mId.equals("Custom") ? ReviewCustomActivity.class
					: ReviewActivity.class;

			Intent intent = new Intent(context, cls);
			intent.putExtra("categoryId", cId);
			intent.putExtra("moduleId", mId);
			intent.putExtra("category", cName);
			intent.putExtra("module", mName);
			intent.putExtra("module_type", licenceType.code);
			context.startActivity(intent);
		}
	}

    /**
     * Like initBilling, but it uses a SimpleBillingListener and first requires a connection.
     */
    public void restorePurchases() {
		if (!isOnline()) {
			showNetworkUnavailable();
		} else {
			net.robotmedia.billing.a_2.a(
					new SimpleBillingListener(this, this)
			);
			net.robotmedia.billing.a_2.a(this);
		}
	}

    public void showNetworkUnavailable() {
        Toast.makeText(context, getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Result of the chooser from pickGoogleAccount. "authAccount" is the value of
			// AccountManager.KEY_ACCOUNT_NAME. The pending flag is cleared even on cancel, so a
			// later onCreate can ask again.
			case 6: {
				accountPickPending = false;

				if (resultCode == RESULT_OK) {
					String email = data.getStringExtra("authAccount");

					settings.setEmail(email);

					Log.i("MainActivity", "Email picked " + email);
				}

				super.onActivityResult(requestCode, resultCode, data);
				break;
			}

			case 4:
				switch (resultCode) {
					// Result 1 adds a "Custom" module to the current category's list if it has
					// none, then refreshes the adapter. The list from getModules is changed in
					// place, and nothing is written to the database here.
					case 1:
						List<Module> modules = ((ModuleCategory) categories
								.get(pagerAdapter.getRealPosition(pager))).getModules();

						boolean exists = false;

						for (Module m : modules) {
							if (m.moduleId.equals("Custom")) {
								exists = true;
								break;
							}
						}

						if (!exists) {
							Module module = new Module();
							module.moduleName = context
									.getString(R.string.custom_module_name);
							module.moduleId = "Custom";
							modules.add(module);
							pagerAdapter.refresh();
						}

						super.onActivityResult(requestCode, resultCode, data);
						break;

					default:
						super.onActivityResult(requestCode, resultCode, data);
						break;
				}
			break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		super.onContextMenuClosed(menu);

		// When a context menu closes, the tag is cleared on every fragment the adapter holds,
		// skipping nulls.
		for (ModuleGridFragment fragment : (List<ModuleGridFragment>) pagerAdapter.getFragments()) {

			if (fragment != null)
				fragment.clearTag();
		}
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
		// The position goes both to settings, for the next fresh launch, and to the bundle, for
		// recreation.
		settings.setWorkspace(pager.getCurrentItem());

		outState.putInt("currItem", pager.getCurrentItem());

		super.onSaveInstanceState(outState);
    }

	@Override
	protected void onStart() {
		Log.d("MainActivity", "Started");

		// The Flurry session runs from here until onEndSession in onStop.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_api_key));

		// run() polls every 50 ms until the pager has child views, then jumps to currentItem
		// without animation. With no categories it stops, and a refresh places the page itself.
		handler.postDelayed(this, 50L);
		super.onStart();
    }

	@Override
	protected void onResume() {
		super.onResume();
		checkPlayServices();
	}

	// Waits until the pager has its pages, then restores the saved position
	@Override
	public void run() {
		// Example: with 4 categories, currentItem 6 places page 4 + 6 % 4 = 6, and currentItem 1
		// places page 5.
		if(pager.getChildCount() == 0) {
			if (categories.size() != 0)
				handler.postDelayed(this, 50L);
		} else {
			// In the middle copy of the tripled list, as PageScrollListener places a page.
			pager.setCurrentItem(categories.size() + currentItem % categories.size(), false);
		}
	}

	@Override
	protected void onStop() {
		Log.d("MainActivity", "Stopped");

		// Keeps the position for the next onStart. Removing the callbacks stops a pending run()
		// from touching the pager after stop.
		currentItem = pager.getCurrentItem();
		handler.removeCallbacks(this);

		FlurryAgent.onEndSession(this);

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Saves the page once more when the activity is destroyed.
		settings.setWorkspace(pager.getCurrentItem());

		super.onDestroy();
	}
}
