/*
 * Shows the wallet header: a balance section or a connect section, plus a registration promo and a
 * loading spinner. onCreateView obtains a fragment-scoped WalletHeaderViewModel and observes its
 * state, turning each command type into visibility changes. onResume fills the promo and requests
 * the balance, passing the result through StoreSessionFunction to a BalanceObserver built on the
 * same view model. Throttled clicks on the wallet container launch the auth flow via
 * WalletManager, and every view lookup goes through findCachedViewById, whose cache onDestroyView
 * clears.
 */
package com.norvanor.wallet.auth

import android.support.v4.app.Fragment
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProvider.AndroidViewModelFactory
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.subjects.PublishSubject
import com.norvanor.wallet.BalanceFormatter
import com.norvanor.wallet.WalletManager
import com.norvanor.wallet.WalletResourceIds.LayoutResourceIds
import com.norvanor.wallet.WalletResourceIds.StringResourceIds
import com.norvanor.wallet.WalletResourceIds.ViewResourceIds
import java.util.concurrent.TimeUnit

internal class WalletHeaderFragment : Fragment() {

    private val walletManager: WalletManager = WalletManager.getManager()
    /**
     * Request code handed to WalletManager.launch when a click starts the auth flow.
     */
    private val requestCode = 1

    /**
     * Set in onCreateView; subscribeBalance reads it, so onResume must not run before the view is
     * created.
     */
    private lateinit var viewModel: WalletHeaderViewModel

    // Views looked up by id, kept until the fragment's view is destroyed.
    private var viewCache: HashMap<Int, View?>? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutResourceIds.fragment_wallet_header, container, false)

        // The factory needs the host's Application, so creating the view while detached throws
        // instead.
        val hostActivity = activity ?: throw IllegalArgumentException("Can't create ViewModelProvider for detached fragment")
        AndroidViewModelFactory.getInstance(hostActivity.application)
        // Keyed to this fragment's ViewModelStore, so repeated calls for the same fragment return
        // the same WalletHeaderViewModel instance.
        viewModel = ViewModelProvider(android.arch.lifecycle.ViewModelStores.of(this), AndroidViewModelFactory.getInstance(hostActivity.application)).get(WalletHeaderViewModel::class.java)

        // Observers are bound to the fragment, not its view, so a recreated view would add a
        // second observer without this removal.
        viewModel.state.removeObservers(this)
        // Each command sets section visibility; BalanceUpdate also fills in the amount, and any
        // other type is ignored.
        viewModel.state.observe(this, Observer { command ->
            when (command) {
                is LoginCommand -> onDisconnectedState(this)
                is CancelCommand -> onUnlinkedState(this)
                is ResetCommand -> onLinkedState(this)
                is BalanceUpdate -> onBalancePresent(this, command.balaceCurrency, command.balanceAmount)
                is SkipCommand -> onExpiredState(this)
                is RefreshCommand -> onErrorState(this)
                else -> Unit
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val clicks = PublishSubject.create<Any>()

        // throttleFirst passes a click and drops the rest for 500 ms: clicks at 0, 200 and 600 ms
        // start the flow at 0 and 600.
        clicks.throttleFirst(500, TimeUnit.MILLISECONDS).subscribe({ this.startDiscoverAuth(this) })

        (findCachedViewById(ViewResourceIds.walletContainer) as LinearLayout).setOnClickListener(WalletClickListener(clicks))
    }

    override fun onResume() {
        super.onResume()

        // A null promo hides the promo container and shows the placeholder text instead.
        val promo = WalletManager.getConfig().configDelegate.getPromo()

        if (promo != null) {
            (findCachedViewById(ViewResourceIds.walletRegistrationPromoContainer) as LinearLayout).visibility = View.VISIBLE
            (findCachedViewById(ViewResourceIds.tvWalletRegistrationPlaceHolder) as TextView).visibility = View.GONE
            (findCachedViewById(ViewResourceIds.tvWalletRegistrationPromo) as TextView).text = promo.message
            (findCachedViewById(ViewResourceIds.tvWalletRegistrationPromoReward) as TextView).text =
                Html.fromHtml(getString(StringResourceIds.wallet_dana_balance_format,
                            promo.currency,
                            BalanceFormatter.format(promo.amount)))
        } else {
            (findCachedViewById(ViewResourceIds.walletRegistrationPromoContainer) as LinearLayout).visibility = View.GONE
            (findCachedViewById(ViewResourceIds.tvWalletRegistrationPlaceHolder) as TextView).visibility = View.VISIBLE
        }

        subscribeBalance()
    }

    /**
     * Balance flows from the auth service through StoreSessionFunction to a BalanceObserver
     * created with this fragment's view model.
     */
    internal fun subscribeBalance() {
        WalletManager.accessors.authService.getBalance()
                .map(WalletManager.StoreSessionFunction(walletManager))
                .subscribe(com.norvanor.wallet.auth.BalanceObserver(viewModel))
    }

    internal fun setBalanceVisible(visible: Boolean) {
        (findCachedViewById(ViewResourceIds.balanceContainer) as LinearLayout).visibility = if (visible) View.VISIBLE else View.GONE
        (findCachedViewById(ViewResourceIds.connectContainer) as LinearLayout).visibility = if (visible) View.GONE else View.VISIBLE
    }

    internal fun setLoadingVisible(loading: Boolean) {
        (findCachedViewById(ViewResourceIds.balanceLoading) as ProgressBar).visibility = if (loading) View.VISIBLE else View.GONE
        (findCachedViewById(ViewResourceIds.tvWalletBalance) as TextView).visibility = if (loading) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing makes later lookups search the
        // next view instead of returning stale ones.
        viewCache?.clear()
    }

    /**
     * Disconnected, unlinked, expired and error states all just hide the balance and show the
     * connect section.
     */
    private fun onDisconnectedState(fragment: WalletHeaderFragment) {
        fragment.setBalanceVisible(false)
    }

    private fun onUnlinkedState(fragment: WalletHeaderFragment) {
        fragment.setBalanceVisible(false)
    }

    /**
     * Linked shows the balance section with its spinner until a BalanceUpdate replaces it with the
     * amount.
     */
    private fun onLinkedState(fragment: WalletHeaderFragment) {
        fragment.setBalanceVisible(true)
        fragment.setLoadingVisible(true)
    }

    /**
     * The string resource formats currency and amount, and Html.fromHtml renders any markup it
     * contains.
     */
    private fun onBalancePresent(fragment: WalletHeaderFragment, currency: String, amount: String) {
        fragment.setBalanceVisible(true)
        fragment.setLoadingVisible(false)
        (fragment.findCachedViewById(ViewResourceIds.tvWalletBalance) as TextView).visibility = View.VISIBLE
        (fragment.findCachedViewById(ViewResourceIds.tvWalletBalance) as TextView).text = Html.fromHtml(fragment.getString(StringResourceIds.wallet_dana_balance_format, currency, amount))
    }

    private fun onExpiredState(fragment: WalletHeaderFragment) {
        fragment.setBalanceVisible(false)
    }

    private fun onErrorState(fragment: WalletHeaderFragment) {
        fragment.setBalanceVisible(false)
    }

    private fun startDiscoverAuth(fragment: WalletHeaderFragment) {
        // The config's base URL goes in as REDIRECT_URL and AUTH_CODE_REQUIRED is set to true.
        val args = Bundle()
        args.putString("REDIRECT_URL", WalletManager.getConfig().baseUrl)
        args.putBoolean("AUTH_CODE_REQUIRED", true)

        args.putString("EVENT_NAME_KEY", "BBM::Discover")
        args.putString("source", "Discover")

        fragment.walletManager.launch(fragment, fragment.requestCode, args)
    }

    /**
     * Creates the cache on first use and looks up misses under the fragment's view; with no view
     * it returns null uncached, and callers' non-null casts then throw.
     */
    fun findCachedViewById(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cached = cache[id]
        if (cached == null) {
            val root = view ?: return null
            cached = root.findViewById(id)
            cache[id] = cached
        }
        return cached
    }
}
