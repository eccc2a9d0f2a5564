/*
 * Shows a full-screen filter dialog with one chip group for languages and one for categories. It
 * fills them from network lists, saves the chosen chip ids to preferences and reports the choice
 * to the host activity. onCreateView picks one loader from strFrom. The general language loader,
 * when it completes, checks the type of the passed fragment to decide whether to load categories
 * or hide the category card. The joke studio loader uses its own base URL, adds an "All" chip and
 * hides the category card. Every subscription goes into one CompositeDisposable that onDestroyView
 * clears.
 */
package com.syreren.planetradiocity.ui.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.syreren.planetradiocity.R
import com.syreren.planetradiocity.data.model.HomeItem
import com.syreren.planetradiocity.data.model.Language
import com.syreren.planetradiocity.data.remote.Retrofit.NetworkService
import com.syreren.planetradiocity.data.remote.Retrofit.RestHttpApiClient
import com.syreren.planetradiocity.utilities.DataConstant
import com.syreren.planetradiocity.utilities.PrefrenceHelper
import com.syreren.planetradiocity.utilities.ProviderUtitlity
import com.syreren.planetradiocity.utilities.Utils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The fragment argument only decides, by its runtime type, what happens after languages load.
 * strFrom selects the joke studio or general loader and which preference key the apply button
 * writes.
 */
class MyDialogFragment(fragment: Fragment?, strFrom: String, context: Context) : DialogFragment() {

    /**
     * Reads the saved language and category ids so chips can be pre-checked, and writes the new
     * ids when the user taps apply.
     */
    var prefrenceHelper: PrefrenceHelper
    var mContext: Context
    var fragment: Fragment?
    var strFrom: String
    /**
     * Holds every network subscription made by the three loaders, so they can be disposed together
     * when the view is destroyed.
     */
    private val disposables = CompositeDisposable()

    init {
        this.fragment = fragment
        this.strFrom = strFrom
        prefrenceHelper = PrefrenceHelper(context)
        mContext = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // filter_screen must contain both chip groups, the two progress views, the two filter
        // cards and the apply, cancel and reset buttons looked up below.
        val view: View = inflater.inflate(R.layout.filter_screen, container, false)

        // A strFrom containing "JOKESTUDIO" loads joke studio languages. Any other value loads
        // the general list with page values 0, 0, 0.
        if (!strFrom.isNullOrEmpty() && strFrom.contains("JOKESTUDIO")) {
            initJokeStudioLanguageData(view)
        } else { initLanguageData(view, 0, 0, 0) }

        // activity!! throws if the fragment is not attached when the view is created.
        Utils.firebaselogScreenView(activity!!, DataConstant.GA_SCREEN_NAME_CATEGORY_DETAILS)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Declared outside the click listener, so when no chip is checked these defaults ("0" and
        // 0) are what the listener receives.
        var strLan = "0"
        var catInt = 0


        requireView().findViewById<TextView?>(R.id.tvApplyFilter).setOnClickListener {

            var strselectedLang: String?
            var strselectedCateg: String?

            val langGroup: ChipGroup? = view.findViewById(R.id.chipGrpFilterLanguage)
            // checkedChipId is negative (View.NO_ID) when no chip is checked, so an empty string
            // is saved and strLan keeps its default.
            if (langGroup == null || langGroup.checkedChipId < 0) {
                strselectedLang = ""
            } else {
                val chip = view.findViewById<Chip>(langGroup.checkedChipId)
                // The value passed to the listener depends on the mode. In the general mode it is
                // the chip's label, for example "Hindi". In joke studio mode it is the chip id,
                // for example "5". The joke studio "All" chip becomes "all" and a general chip
                // labelled "All" becomes "0".
                strLan = chip.text.toString()
                if (strLan == "All") {
                    strLan = if (!strFrom.isNullOrEmpty() && strFrom.contains("JOKESTUDIO")) {"all"} else {"0"}
                } else if (strLan != "All" && strFrom.contains("JOKESTUDIO")) {
                    strLan = chip.id.toString()
                }
                // Unlike strLan, the saved value is always the chip id. The joke studio "All" chip
                // therefore saves "0".
                strselectedLang = chip.id.toString()
            }

            val categoryGroup = view.findViewById<ChipGroup>(R.id.chipGrpFilterCategory)
            // The same negative check applies: an unchecked category group saves an empty string
            // and leaves catInt at 0.
            if (categoryGroup.checkedChipId < 0) {
                strselectedCateg = ""
            } else {
                val chip = view.findViewById<Chip>(categoryGroup.checkedChipId)
                // Chip ids are set to the server category ids in initCategoryData, so catInt is
                // that category's id.
                catInt = categoryGroup.checkedChipId
                strselectedCateg = chip.id.toString()
            }

            // The key is chosen by exact match here, while the rest of the class uses
            // contains("JOKESTUDIO"). Any other strFrom writes the general language key.
            when (strFrom) {
                "JOKESTUDIO VIDEO" ->
                    prefrenceHelper.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_VIDEOS, strselectedLang)
                "JOKESTUDIO PODCAST" ->
                    prefrenceHelper.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_PODCAST, strselectedLang)
                else ->
                    prefrenceHelper.savePreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID, strselectedLang)
            }
            // A single category key is written for every strFrom, including joke studio modes
            // where the category card is hidden.
            prefrenceHelper.savePreferencesString(DataConstant.KEY_CURRENT_CATEGORYID, strselectedCateg)

            // The host activity must implement DialogListener. Otherwise the cast throws
            // ClassCastException.
            val activity = activity as DialogListener?
            activity!!.onFinishEditDialog(strLan, catInt)
            // Runs after the listener call, so the host receives the selection before the dialog
            // goes away.
            dismiss()
        }

        requireView().findViewById<TextView?>(R.id.tvCancelFilter).setOnClickListener {
            dismiss()
        }

        // Reset only unchecks chips. Nothing is written to preferences until apply is tapped.
        requireView().findViewById<AppCompatTextView?>(R.id.tvReset).setOnClickListener {
            view.findViewById<ChipGroup>(R.id.chipGrpFilterLanguage).clearCheck()
            view.findViewById<ChipGroup>(R.id.chipGrpFilterCategory).clearCheck()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes pending requests so their callbacks cannot touch the destroyed view. clear()
        // leaves the container usable for a later view.
        disposables.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate, before the dialog is built, for the full-screen, title-less theme
        // to apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    /**
     * Implemented by the host activity. It receives the language value (label, id or "all"/"0")
     * and the category chip id.
     */
    interface DialogListener {
        fun onFinishEditDialog(langId: String, catId: Int)
    }

    /**
     * Builds the request URL from the media_url of the home item whose label equals category_tag,
     * followed by the three page values. For example, base "x" with 0, 0, 0 gives "x/0/0/0". A
     * missing label turns into the text "null" before the suffix.
     */
    private fun initCategoryData(view: View?, pageCategory: Int, pageLanguage: Int, pagecount: Int, category_tag: String) {
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        val home_item = DataConstant.home.home_item
        val home_items_list = mutableListOf<HomeItem>()

        home_items_list.addAll(home_item)
        // If two home items share a label, toMap keeps the later one.
        val mediaUrls = home_items_list.map { it.label to it.media_url }.toMap()
        var url = mediaUrls.get(category_tag).toString()
        url = url + "/" + pageCategory + "/" + pageLanguage + "/" + pagecount

        val restHttpApiClient = RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
        // The request runs on the IO scheduler and results are delivered on the main thread, where
        // chips can be created and added.
        disposables.add(restHttpApiClient.getFilterCategoryItem(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
            }
            .doOnError {
                // Hides the progress views. The error itself then goes to the printing handler
                // passed to subscribe.
                view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE
            }
            .doOnComplete {
                view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE
            }
            .subscribe({ item ->
                if (item != null) {
                    view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE

                    // A null category list or id throws inside the consumer. RxJava then disposes
                    // the stream and routes the exception to the error handler.
                    item.category!!.forEach() {
                        val chip = Chip(activity)
                        // Converts 10 dp to pixels for the screen density. For example, a density
                        // of 2.0 gives 20 px on every side.
                        val paddingDp = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f,
                                resources.displayMetrics
                        ).toInt()
                        chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
                        chip.text = it.cat
                        // The category id becomes the chip's view id, which is how the apply
                        // button later recovers the category from checkedChipId. A non-numeric id
                        // throws NumberFormatException.
                        chip.id = it.id!!.toInt()
                        chip.isCloseIconVisible = false
                        chip.checkedIcon = ContextCompat.getDrawable(activity!!, R.drawable.ic_check_circle)
                        chip.isCheckable = true

                        // Pre-checks the chip whose id equals the saved category id. A null or
                        // empty saved value leaves all chips unchecked.
                        var strCategory = prefrenceHelper.getPreferencesString(DataConstant.KEY_CURRENT_CATEGORYID)
                        if ((strCategory == null || strCategory == "")) {
                        } else {
                            if (strCategory.toInt() == chip.id) {
                                chip.isChecked = true
                            }
                        }

                        view!!.findViewById<ChipGroup>(R.id.chipGrpFilterCategory).addView(chip)
                    }
                }
            }, ProviderUtitlity.onErrorPrintStackTrace()))
    }

    /**
     * The same URL scheme as initCategoryData, always using the "Filter_language" home item and
     * the general base URL.
     */
    private fun initLanguageData(view: View?, pageCategory: Int, pageLanguage: Int, pagecount: Int) {
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }

        val home_item = DataConstant.home.home_item
        val home_items_list = mutableListOf<HomeItem>()

        home_items_list.addAll(home_item)
        val mediaUrls = home_items_list.map { it.label to it.media_url }.toMap()
        var url = mediaUrls.get("Filter_language").toString()
        url = url + "/" + pageCategory + "/" + pageLanguage + "/" + pagecount

        val restHttpApiClient = RestHttpApiClient.getClient(DataConstant.home.base_url).create(NetworkService::class.java)
        disposables.add(restHttpApiClient.getFilterLanguageItem(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Progress stays visible until doOnError, doOnComplete or the category load hides
                // it.
                view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.VISIBLE
            }
            .doOnError {
                view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE
            }
            .doOnComplete {
                // Runs after every emitted item has been turned into chips. Video and
                // Entertainment keep the progress shown and chain a category load. Entertainment
                // also hides the language card. Podcast and Radio hide the progress and the
                // category card instead.
                if (fragment is VideoFragment) {

                    view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.VISIBLE
                    initCategoryData(view, 0, 0, 0, "Filter_video_category")

                } else if (fragment is EntertainmentFragment) {

                    view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.VISIBLE
                    view?.findViewById<CardView>(R.id.cvFilterLanguage)?.visibility = View.GONE
                    initCategoryData(view, 0, 0, 0, "Filter_Article_category")

                } else if (fragment is PodcastFragment) {

                    view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE
                    view?.findViewById<CardView>(R.id.cvFilterCategory)?.visibility = View.GONE

                } else if (fragment is RadioFragment) {

                    view?.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE
                    view?.findViewById<CardView>(R.id.cvFilterCategory)?.visibility = View.GONE
                }
            }
            .subscribe({ item ->
                if (item != null) {
                    item.arrLanguage!!.forEach() {
                        val chip = Chip(activity)
                        val paddingDp = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f,
                                resources.displayMetrics
                        ).toInt()
                        chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
                        chip.text = it.lang
                        chip.id = it.id!!.toInt()
                        chip.isCloseIconVisible = false
                        chip.checkedIcon = ContextCompat.getDrawable(activity!!, R.drawable.ic_check_circle)
                        chip.isCheckable = true

                        // Pre-checks from the general language key, the same key the apply button
                        // writes when strFrom is not a joke studio value.
                        var strLanguage = prefrenceHelper.getPreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID)
                        if ((strLanguage == null || strLanguage == "")) {
                        } else {
                            if (strLanguage.toInt() == chip.id) {
                                chip.isChecked = true
                            }
                        }

                        view!!.findViewById<ChipGroup>(R.id.chipGrpFilterLanguage).addView(chip)
                    }
                }
            }, ProviderUtitlity.onErrorPrintStackTrace()))
    }

    /**
     * The joke studio list comes from its own base URL, and the URL gets no page suffix.
     */
    private fun initJokeStudioLanguageData(view: View) {
        if (!Utils.isInternetAvailable(activity!!)) {
            Toast.makeText(activity!!, R.string.no_internet, Toast.LENGTH_SHORT).show()
            return
        }
        val home_item = DataConstant.home.home_item
        val home_items_list = mutableListOf<HomeItem>()

        home_items_list.addAll(home_item)
        val mediaUrls = home_items_list.map { it.label to it.media_url }.toMap()
        var url = mediaUrls.get("JokeStudioLanguage").toString()

        val restHttpApiClient = RestHttpApiClient.getClient(DataConstant.home.jokestudio_base_url).create(NetworkService::class.java)
        disposables.add(restHttpApiClient.getFilterJokeStudioLanguage(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                view.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.VISIBLE
                view.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.VISIBLE
            }
            .doOnError {
                view.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE
            }
            .doOnComplete {
                view.findViewById<ProgressBar>(R.id.progressHome)?.visibility = View.GONE
                view.findViewById<RelativeLayout>(R.id.rlProgressFilter)?.visibility = View.GONE
                // Joke studio mode never loads categories, so the category card is hidden once the
                // language list completes.
                view.findViewById<CardView>(R.id.cvFilterCategory)?.visibility = View.GONE
            }
            .subscribe({
                item ->
                if (item.languages != null) {
                    val language = item.languages!!.language as MutableList<Language>
                    if (language.isNotEmpty()) {

                        // Prepend an "All" option to the language list
                        var language_tmp = Language("0", "All")
                        // Inserted first with id 0. Tapping apply with it checked passes "all" to
                        // the listener and saves "0".
                        language.add(0, language_tmp)

                        language.forEach() {
                            val chip = Chip(activity)
                            val paddingDp = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f,
                                resources.displayMetrics
                            ).toInt()
                            chip.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
                            chip.text = it.language_name
                            // parseInt throws on a non-numeric id, which ends the stream through
                            // the error handler.
                            chip.id = Integer.parseInt(it.language_id)
                            chip.isCloseIconVisible = false
                            chip.checkedIcon = ContextCompat.getDrawable(activity!!, R.drawable.ic_check_circle)
                            chip.isCheckable = true

                            var strLanguage = if(strFrom == "JOKESTUDIO VIDEO") {
                                // Any strFrom other than exactly "JOKESTUDIO VIDEO" reads the
                                // podcast key. A null stored value throws IllegalStateException,
                                // which goes to the error handler passed to subscribe.
                                prefrenceHelper.getPreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_VIDEOS) ?: error("")
                            } else {
                                prefrenceHelper.getPreferencesString(DataConstant.KEY_CURRENT_LANGUAGEID_PODCAST) ?: error("")
                            }

                            // For example, a stored "0" checks the inserted "All" chip, and an
                            // empty stored value checks nothing.
                            if (strLanguage.isNotEmpty()) {
                                if (strLanguage.toInt() == chip.id) {
                                    chip.isChecked = true
                                }
                            }

                            // Chips are appended in list order, so "All" appears first.
                            view.findViewById<ChipGroup>(R.id.chipGrpFilterLanguage).addView(chip)
                        }
                    }
                }
            }, ProviderUtitlity.onErrorPrintStackTrace()))
    }
}
