/*
 * Setup screen that collects a phone number and its country. On creation it preselects the country
 * that matches the device locale, gives the terms text underline-free links, and starts two
 * text-change streams. These streams keep phoneNumber, callingCode and countryCode current and
 * invalidate the options menu on every change. isNextEnabled validates the number with
 * libphonenumber against countryCode. A country can also come from SelectCountryActivity, returned
 * through onActivityResult into setCountry, which keeps the calling-code field and its stream in
 * step.
 */
package com.norvanor.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garrobex.bbid.Log2;
import com.norvanor.R;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.util.CountryNames;
import com.norvanor.util.LinkifyHelper;
import com.norvanor.util.UiUtils;
import com.norvanor.wallet.phone.Country;
import com.norvanor.wallet.phone.CountryRepository;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

public class PhoneSignUpActivity extends SetupBaseActivity {

    @BindView(R.id.ic_select)
    ImageView ivSelectIcon;
    @BindView(R.id.termsAndConditionsTextView)
    TextView tvTermsAndConditionsTextView;
    @BindView(R.id.countryFlag)
    TextView tvCountryFlag;
    @BindView(R.id.tvCountryName)
    TextView tvCountryName;
    @BindView(R.id.countryCodeEditText)
    EditText etCountryCode;
    @BindView(R.id.phoneNumberEditText)
    EditText etPhoneNumber;
    String callingCode;
    final CompositeDisposable compositeDisposable = new CompositeDisposable();
    String countryCode;
    CountryRepository countryRepository;
    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    public String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.countryRepository = new CountryRepository(this);
        // Nougat and later expose a locale list, so its first entry is used; older versions have
        // only the single locale field. This region code is matched against each Country's code,
        // ignoring case. If nothing matches, no country is preselected.
        final String currentUserCountryCode = UiUtils.isNougatOrLater() ? getResources().getConfiguration().getLocales().get(0).getCountry() : getResources().getConfiguration().locale.getCountry();
        this.compositeDisposable.add(this.countryRepository.loadCountries().filter(new Predicate() {
            @Override
            public final boolean test(Object country) throws Exception {
                return ((Country) country).getCountryCode().equalsIgnoreCase(currentUserCountryCode);
            }
        }).subscribe(new Consumer() {
            @Override
            public final void accept(Object country) throws Exception {
                PhoneSignUpActivity.this.setCountry((Country) country);
            }
        }));
        // Each URLSpan in the terms text is replaced by a NoUnderlineUrlSpan over the same start
        // and end with the same URL. The links respond to taps only because of LinkMovementMethod.
        Spannable s = new SpannableString(this.tvTermsAndConditionsTextView.getText());
        for (URLSpan u : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(u);
            int end = s.getSpanEnd(u);
            s.removeSpan(u);
            s.setSpan(new LinkifyHelper.NoUnderlineUrlSpan(u.getURL()), start, end, 0);
        }
        this.tvTermsAndConditionsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        this.tvTermsAndConditionsTextView.setText(s);
        // Each edit to the number field updates phoneNumber and invalidates the options menu, so
        // the menu is recreated for the new text.
        this.compositeDisposable.add(RxTextView.textChanges(this.etPhoneNumber).subscribe(new Consumer() {
            @Override
            public final void accept(Object text) throws Exception {
                PhoneSignUpActivity.this.phoneNumber = ((CharSequence) text).toString();
                PhoneSignUpActivity.this.invalidateOptionsMenu();
            }
        }));
        // Looks up a country from the calling code the user types. Only edits made while the field
        // has focus, and whose text differs from callingCode, get through. Because setCountry
        // assigns callingCode before it sets the field's text, that programmatic echo does not
        // start a lookup.
        this.compositeDisposable.add(RxTextView.textChanges(this.etCountryCode).observeOn(Schedulers.computation()).filter(new Predicate() {
            @Override
            public final boolean test(Object text) throws Exception {
                return PhoneSignUpActivity.this.etCountryCode.hasFocus() && !((CharSequence) text).toString().equals(PhoneSignUpActivity.this.callingCode);
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer() {
            @Override
            public final void accept(Object text) throws Exception {
                // While a lookup is pending, the old country is cleared and shown as invalid, so
                // the menu never reflects a stale country. If no country matches, the lookup emits
                // nothing and this cleared state stays.
                PhoneSignUpActivity.this.callingCode = "";
                PhoneSignUpActivity.this.countryCode = "";
                PhoneSignUpActivity.this.tvCountryName.setText(R.string.tips_setup_invalid_country_code);
                PhoneSignUpActivity.this.tvCountryFlag.setText("");
                PhoneSignUpActivity.this.invalidateOptionsMenu();
            }
        }).observeOn(Schedulers.computation()).switchMap(new Function() {
            @Override
            public final Object apply(Object text) throws Exception {
                // switchMap drops a lookup still running when new text arrives, so typing 1 and
                // then 12 leaves only the result for 12. take(1) keeps the first country whose
                // calling code equals the text exactly.
                final CharSequence enteredCallingCode = (CharSequence) text;
                return PhoneSignUpActivity.this.countryRepository.loadCountries().filter(new Predicate() {
                    @Override
                    public final boolean test(Object country) throws Exception {
                        return ((Country) country).getCallingCode().equals(enteredCallingCode.toString());
                    }
                }).take(1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public final void accept(Object found) throws Exception {
                Country country = (Country) found;
                if (country != null) {
                    PhoneSignUpActivity.this.countryCode = country.getCountryCode();
                    PhoneSignUpActivity.this.callingCode = country.getCallingCode();
                    PhoneSignUpActivity.this.tvCountryName.setText(country.getName());
                    PhoneSignUpActivity.this.tvCountryFlag.setText(CountryNames.getFlag(country.getCountryCode()));
                } else {
                    PhoneSignUpActivity.this.callingCode = "";
                    PhoneSignUpActivity.this.countryCode = "";
                    PhoneSignUpActivity.this.tvCountryName.setText(R.string.tips_setup_invalid_country_code);
                    PhoneSignUpActivity.this.tvCountryFlag.setText("");
                }
                PhoneSignUpActivity.this.invalidateOptionsMenu();
            }
        }));
    }

    /**
     * Used both for the locale default and for a picker result. callingCode is set before the
     * field text, so the country-code stream sees the echoed text as unchanged and keeps this
     * country.
     */
    public final void setCountry(Country country) {
        this.callingCode = country.getCallingCode();
        this.countryCode = country.getCountryCode();
        this.tvCountryName.setText(country.getName());
        this.tvCountryFlag.setText(CountryNames.getFlag(country.getCountryCode()));
        this.etCountryCode.setText(country.getCallingCode());
        invalidateOptionsMenu();
    }

    @Override
    protected final boolean isNextEnabled() {
        try {
            // An empty number is never valid. Otherwise the number is parsed with countryCode as
            // its default region, so a number typed without a leading + needs a country. With an
            // empty countryCode such input fails to parse, which is logged and treated as invalid.
            if (!TextUtils.isEmpty(this.phoneNumber)) {
                Log2.debug(String.format("Country Code %s, phone number: %s", this.countryCode, this.phoneNumber));
                return this.phoneUtil.isValidNumber(this.phoneUtil.parse(this.phoneNumber, this.countryCode));
            }
        } catch (NumberParseException e) {
            Log2.error("parse phone number error", new Object[0]);
            Log2.logException(e);
        }
        return false;
    }

    @Override
    protected final String getToolbarTitle() {
        return getString(R.string.activity_phone_sign_up_title);
    }

    @Override
    protected final void initContent() {
        // onCreate reads the bound views right after super.onCreate, so the binding here must be
        // done by then. In right-to-left layouts the select arrow is mirrored.
        setContentView(R.layout.activity_phone_sign_up);
        ButterKnife.bind(this);
        if (UiUtils.isRtlLayout()) {
            this.ivSelectIcon.setScaleX(-1.0f);
        }
    }

    @OnClick
    public void onSignInWithEmailClicked() {
        // The main screen opens setup's active screen over itself: for a new user, the identity
        // kit's sign-in (LoginWrapperActivity), whose results its setup listener handles.
        startActivity(new Intent(this, MainActivity.class));
    }

    @OnClick
    public void onSelectCountryClicked() {
        // Request code 1000 is the one onActivityResult checks for a picked country.
        startActivityForResult(new Intent(this, SelectCountryActivity.class), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current country unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen Country as a serializable extra.
            setCountry((Country) data.getExtras().getSerializable("intent_extra_country"));
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing ends every text-change and country-lookup subscription, so none of them
        // touches views after the activity is destroyed.
        this.compositeDisposable.dispose();
        super.onDestroy();
    }
}
