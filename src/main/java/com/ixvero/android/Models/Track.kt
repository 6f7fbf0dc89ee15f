/*
 * Describes one analytics tracking event and the numeric codes it can carry. A Track pairs a
 * Category with an info string and an optional value, plus optional restaurant and user ids. Each
 * nested enum gives its constants an Int code and exposes that code as a decimal string through
 * its string property, so a code can be stored in info or value as text. Only Impression has a
 * reverse lookup from an Int back to a constant.
 */
package com.ixvero.android.Models

import java.io.Serializable

class Track : Serializable {
    /**
     * lateinit: after the no-argument constructor, category and info must be set before they are
     * read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var category: Category
    lateinit var info: String
    var restaurantId: Int? = null
    var value: String? = null
    var userId: Int? = null

    /**
     * Leaves every field at its default, so a caller that uses this constructor must assign
     * category and info itself.
     */
    constructor()

    /**
     * Constructor with one extra param to sign the tracker is related to a restaurant
     * @param restaurantId  restaurant id
     * @param category      category of the tracker
     * @param info          info id of the tracker
     * @param value         the value of the tracker
     */
    constructor(restaurantId: Int?, category: Category, info: String, value: String?) : this() {
        this.restaurantId = restaurantId
        // Always sets userId to null, so an event built here carries no user id until a caller
        // assigns one.
        this.userId = null
        this.category = category
        this.value = value
        this.info = info
    }

    /**
     * The codes 1 to 4 identify which of the enums below gives the meaning of a tracker's info
     * code.
     */
    enum class Category(val categoryType: Int) {
        Impression(1),
        PageView(2),
        Interaction(3),
        Filter(4)
    }

    /**
     * Codes run 1 to 8 and then 11 to 14; 9 and 10 belong to no constant.
     */
    enum class Impression(val impressionType: Int) {
        BrowseNearby(1),
        BrowseTheme(2),
        BrowseHotpick(3),
        BrowseTrending(4),
        Search(5),
        Banner(6),
        FavouritedRestaurant(7),
        LocationAutoComplete(8),

        Facebook(11),
        Instagram(12),
        Twitter(13),

        RecommendationRestaurant(14);

        /**
         * Returns the code as text, for example Facebook gives "11".
         */
        val string: String
            get() {
                return impressionType.toString()
            }

        companion object {

            /**
             * Any code without a constant, such as 0, 9, 10 or 15, falls back to BrowseNearby
             * rather than failing, so an unknown code cannot be told apart from a real
             * BrowseNearby.
             */
            fun getImpressionByInt(impressionType: Int): Impression {
                return when (impressionType) {
                    1 -> BrowseNearby
                    2 -> BrowseTheme
                    3 -> BrowseHotpick
                    4 -> BrowseTrending
                    5 -> Search
                    6 -> Banner
                    7 -> FavouritedRestaurant
                    8 -> LocationAutoComplete

                    11 -> Facebook
                    12 -> Instagram
                    13 -> Twitter

                    14 -> RecommendationRestaurant

                    else -> BrowseNearby
                }

            }
        }
    }

    /**
     * Codes are grouped by hundreds per screen area: the base screen takes the round number and
     * its sub-screens follow. For example Restaurant is 500 and RestaurantMenu is 507.
     */
    enum class PageView(val pageViewType: Int) {
        Main(100),
        MainNearest(101),
        MainThemes(102),
        MainHotPicks(103),
        MainTrending(104),
        MainGetLocation(105),
        MainSelectCountry(106),

        Search(200),
        SearchKeywordCuisine(201),
        SearchKeywordType(202),
        SearchTagLocation(203),
        SearchAutoCompleteLocation(204),
        SearchNearbyRestaurant(205),
        SearchNearbyMap(206),

        Favourite(300),
        FavouritesBookings(301),
        FavouriteVoucher(302),
        FavouriteRestaurant(303),

        Profile(400),
        ProfileNotification(401),
        ProfileView(402),
        ProfileEdit(403),
        ProfileLanguage(404),
        ProfileIntroduction(405),
        ProfileFAQ(406),
        ProfileTerms(407),
        ProfilePolicy(408),
        ProfileAboutUs(409),
        ProfileSignUp(410),
        ProfileLogin(411),
        ProfileSignOut(412),
        ProfilePromoCode(413),
        ProfileFeedback(414),
        ProfileHalalPreference(415),
        ProfileChangePassword(416),
        ProfileRateApp(417),

        RestaurantDetail(500),
        RestaurantPromotion(501),
        RestaurantAbout(502),
        RestaurantGallery(503),
        RestaurantImage(504),
        RestaurantMap(505),
        RestaurantMapNavigate(506),
        RestaurantMenu(507),
        RestaurantWebsite(508),
        RestaurantOpeningHour(509),

        BookingCreate(600),
        BookingConfirmed(601),
        BookingDetails(602),
        BookingShare(603),

        VoucherDownload(700),
        VoucherUse(701),
        VoucherFAQ(702),

        Feed(800),

        Filter(900),
        Theme(901),
        ReportIssue(902),

        Tutorial(1000),

        UserInformationPrompt(1100);

        /**
         * Gives the code as text, for example RestaurantMenu gives "507".
         */
        val string: String
            get() {
                return pageViewType.toString()
            }
    }

    /**
     * Codes follow the same hundreds grouping as PageView, and there is no lookup from an Int back
     * to a constant. The sharing group starts at 801, not 800.
     */
    enum class Interaction(val interactionType: Int) {
        General(100),
        UserGeneral(101),
        AppUpdate(102),
        Booking(103),
        Voucher(104),
        BookingReminder(105),
        VoucherReminder(106),
        Restaurant(107),
        UserRestaurant(108),

        AppBanner(200),

        CountrySelection(300),
        SolveIssue(301),

        RecentSearchSelection(400),

        RestaurantFavourited(500),
        RestaurantUnfavourited(501),
        AboutThisRestaurant(502),
        BookNowButton(503),

        PullToRefresh(600),
        RefreshButtonTapped(601),

        MapViewRestaurant(700),

        SharingRestaurant(801),
        SharingBooking(802),
        SharingVoucher(803);

        val string: String
            get() {
                return interactionType.toString()
            }
    }

    /**
     * The State constant here is a Filter code (300), not the State model class. Codes are grouped
     * by hundreds: sort order, cuisine, state, minimum discount, dietary and discount type.
     */
    enum class Filter(val filterType: Int) {
        SortDistance(100),
        SortAtoZ(101),
        SortDiscount(102),

        Cuisine(200),

        State(300),

        MinimumDiscountAny(400),
        MinimumDiscount10(401),
        MinimumDiscount20(402),
        MinimumDiscount30(403),
        MinimumDiscount40(404),
        MinimumDiscount50(405),

        DietaryAll(500),
        DietaryHalal(501),
        DietaryHalalPorkFree(502),

        DiscountTypeAny(600),
        DiscountTypeBookings(601),
        DiscountTypeVouchers(602);

        /**
         * Returns the code as text, for example MinimumDiscount30 gives "403".
         */
        val string: String
            get() {
                return filterType.toString()
            }
    }


}
