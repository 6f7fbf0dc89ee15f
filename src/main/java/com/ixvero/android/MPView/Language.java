/*
 * Maps an integer text index to one interface string, in whichever of three languages is currently
 * selected, and reports a short code for that language. All shared state is the public static
 * field sCurrentLanguage; the three string tables are private and fixed. Both currentLanguageCode
 * and getText read that field on every call and branch on it in the same order. So once a caller
 * assigns a new value, the next call to either method follows it. Strings fetched earlier are
 * plain String values and do not change when the language changes, so any text already shown has
 * to be fetched again to switch language.
 */
package com.ixvero.android.MPView;

/**
 * Every member is static, so the class is used without creating an instance. An instance made
 * through the implicit constructor holds no state of its own.
 */
public class Language {
    /**
     * The three language constants are only ever compared against sCurrentLanguage with ==. They
     * are never used as indexes into the tables. Their numeric order has no meaning beyond being
     * distinct: VN is 0, EN is 1 and TH is 2.
     */
    public static final int EN = 1;

    /**
     * TH is matched by the second test in both currentLanguageCode and getText. Giving it the same
     * value as VN would make the VN test win and hide the Thai table entirely.
     */
    public static final int TH = 2;

    /**
     * VN is tested first in both methods. Any change to how languages are chosen has to keep the
     * two methods' tests in the same order, or the code returned could name a different language
     * than the table getText reads.
     */
    public static final int VN = 0;

    /**
     * Global language selector, readable and writable by any code because it is public and not
     * final. The starting value 1 equals EN, so before anything assigns it both methods resolve to
     * English. The literal 1 only means English while EN keeps the value 1. Values other than 0
     * and 2 are not rejected: both methods treat them as English. For example, 5 or -1 gives "en"
     * and reads from the English table.
     */
    public static int sCurrentLanguage = 1;

    // The tables hold the same texts in the same order; getText picks the table of the current language.
    private static final String[] en = {
            "MY PROFILE", "RECEIVE NEWSLETTER", "LANGUAGE SELECTION", "About this restaurant",
            "FREQUENTLY ASKED QUESTIONS", "TERMS OF USE", "PRIVACY POLICY", "RATE THIS APP",
            "CONTACT US", "SIGN OUT", "SETTINGS", "Version ", "Skip", "Search & Discover",
            "Search our vast restaurant list and discover\nwhat is available near you", "Book Now",
            "And get immediate savings of up to 50%\noff your dining bill", "Daily Savings",
            "Save your favourite restaurants\nin your hotlist to enjoy savings everyday", "A Reason To Dine Out",
            "Register now:", "Already have an account? Sign in here", "Enter your email address",
            "Restaurant, cuisine, location", "TIPS", "Wrong password.\nPlease check your password again",
            "Enter your password", "Confirm your password", "Enter your profile name",
            "Enter your mobile/cell number", "Register",
            "By registering, you agree to the bound by the Terms & Conditions as stated on our website.",
            "NEAREST PREFERENCES", "Upload your Profile Picture", "SAVE", "Sign in", "Forgot Password?",
            "Sign in with Facebook", "Sign in with Google+", "Please enter your email address.", "SEND",
            "An email containing your new password has been sent to\n [sample@email.com]. Please log in with the new password.",
            "Fine Print", "View all images", "Menu", "Delete",
            "By making this booking, you agree to the Booking Fine Print and Terms of Use.", "person",
            "Use camera", "Choose from libary", "Select image", "Auto", "Off", "On", "Crop image", "Done",
            "Change your Photo", "Booking History", "No image", "All", "Overview", "Food", "Website",
            "Hurray! We've just added a new menu.\nDo you wish to view?", "View now", "Ok",
            "View booking confirmation", "No", "Yes", "Oops\u2026", "Please fill all information fields.", "Welcome",
            "Oops! Looks like you don't have an account.\nPlease sign in to make a booking.", "Create an account",
            "Call", "You must sign in or create a new account to proceed.", "Please select the number of people!",
            "Success!", "Your booking has been confirmed.", "Booking unsuccessful, please check your details!",
            "Full Name", "Date", "Discount", "Booking confirmation", "Date set", "Number of persons",
            "Cancel booking", "Booking code", "Nearest", "Special Themes", "My favourites", "Best offers",
            "Sorry, you haven't added any restaurants to your list",
            "Tips: Click the heart icon to save your favorite restaurant!", "Please fill in all fields.",
            "Enter your email address", "Invalid email address", "Enter your password",
            "Your password must be more than 6 characters", "Confirm password",
            "Confirm password (must be more than 6 characters)", "Password does not match.",
            "Enter your display name", "Enter your phone number", "Invalid phone number.",
            "Oops! Something went wrong, please try again.", "Edit", "Do you want to sign out?", "Hmm\u2026",
            "ENGLISH", "\u0e44\u0e17\u0e22", "TI\u1ebeNG VI\u1ec6T", "Favourite Restaurants", "Bookings", "History",
            "Please share with us\nwhy you decided to cancel your booking",
            "Your feedback will really help us improve our services", "I've cancelled because\u2026", "I can't make it.",
            "I've changed my mind.", "Other reasons", "Please share with us why you decided to cancel your booking",
            "Thank you", "Are you sure you want to cancel this booking?", "Choose birthday", "Cancel", "Enter your Birthday Date",
            "Enter your name", "Enter your email address", "Enter your phone number", "Enter your new password",
            "Confirm your new password", "Sorry, you have to be 13 years of age to make a booking",
            "Please enter your new password", "Your password must be more than 6 characters",
            "Ops\u2026 you've lost internet connection.\nPlease try to reconnect.", "Favourites", "Today, ",
            "I confirm the above information to be correct and true", "What is Offpeak?", "Booking & Favourites",
            "Restaurant Owners", "Frequently asked questions", "Search on Map", "Sort by", "Distance",
            "Best Booking", "Reset", "OFF", "Show ", " in ", " Restaurants.", "Hot picks", "Trending",
            "Notifications", "Partner", "Share", "Messenger", "Google +", "Facebook", "Instagram", "Others",
            "Offpeak is available in these countries:", "Twitter", "WhatsApp", "Press back again to exit Offpeak.",
            "Enter your name!", "Phone number incorrect", "Please select the time table!", "Signing in....",
            "No more discounts available for today.", "Available now", "Add to calendar", "Call", "Direction",
            "Select application", "Added to calendar", "Halal", "Non - Halal", "Pork free", "Open Calendar",
            "Next available booking", "Book now", "Promotion has expired!", "Vegetarian", "Non-vegetarian",
            "All states", "No discount in the next two days.", "Filter : ", "Offpeak application provides online booking service desk with deals from 10-50% every 30 days. Just search for your favorite restaurant, book a table and enjoy your delicious dishes.",
            "pax", "Out of table. Please select another time!", "Please confirm booking information!", "Sign up fail, please try again!",
            "Login fail, please try again!", "Enable location services",
            "This app requires your location to show you nearby restaurants. Please enable location services.",
            "Accept", "No, thanks", "GPS is disabled in your device.", "Enable GPS", "You have no upcoming bookings",
            "Booking Fine Print", "There are no bookings in your history. How about making one now? :)",
            "Introduction to Offpeak",
            "Please enter your email address. Your discount booking confirmations will be sent to this address.",
            "Sorry, there is no Offpeak account associated with this email address.",
            "An email containing your new password has been sent to [sample@email.com]. Please log in with the new password.",
            "I've change my mind", "Others reason", "Favorite restaurant", "You've successfully booked your table at ",
            "You've successfully cancelled your book at ", "Share link with...", "Share image with...", "Let’s go now!",
            "Drink", "Please input information!", "Email is invalid", "Book Now", "No matching results found",
            "Location", "Cuisine", "Category", "Sorry! This restaurant is no longer available.", "Send mail using...",
            "Hey There!",
            "A new version of Offpeak is available to download on the Play Store with useful updates. Please update to get all the latest features and bug fixes.",
            "A new version of Offpeak is available to download on the App Store with critical updates. Please update to get all the latest features and bug fixes.",
            "No Thanks", "Remind Me Later", "Update Now", "Help",
            "Hi! I need help with updating my Offpeak app (version ["
    };

    private static final String[] th = {
            "\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2a\u0e48\u0e27\u0e19\u0e15\u0e31\u0e27",
            "\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e02\u0e48\u0e32\u0e27\u0e2a\u0e32\u0e23",
            "\u0e20\u0e32\u0e29\u0e32",
            "\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23",
            "\u0e04\u0e33\u0e16\u0e32\u0e21\u0e17\u0e35\u0e48\u0e16\u0e39\u0e01\u0e16\u0e32\u0e21\u0e1a\u0e48\u0e2d\u0e22",
            "\u0e02\u0e49\u0e2d\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e41\u0e25\u0e30\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02",
            "\u0e19\u0e42\u0e22\u0e1a\u0e32\u0e22\u0e04\u0e27\u0e32\u0e21\u0e40\u0e1b\u0e47\u0e19\u0e2a\u0e48\u0e27\u0e19\u0e15\u0e31\u0e27",
            "\u0e43\u0e2b\u0e49\u0e04\u0e30\u0e41\u0e19\u0e19\u0e41\u0e2d\u0e1e\u0e02\u0e2d\u0e07\u0e40\u0e23\u0e32",
            "\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e40\u0e23\u0e32",
            "\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e23\u0e30\u0e1a\u0e1a", "\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32",
            "Version ", "\u0e01\u0e23\u0e30\u0e42\u0e14\u0e14", "Search & Discover",
            "\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e2a\u0e39\u0e07\u0e2a\u0e38\u0e14 50% \u0e43\u0e01\u0e25\u0e49\u0e46\u0e04\u0e38\u0e13",
            "\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e04\u0e38\u0e13\u0e44\u0e21\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e40\u0e2a\u0e35\u0e22\u0e04\u0e48\u0e32\u0e43\u0e0a\u0e49\u0e08\u0e48\u0e32\u0e22\u0e43\u0e14\u0e46\u0e43\u0e19\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e02\u0e2d\u0e07\u0e40\u0e23\u0e32",
            "Daily Savings",
            "\u0e44\u0e21\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e43\u0e0a\u0e49\u0e1a\u0e31\u0e15\u0e23\u0e40\u0e04\u0e23\u0e14\u0e34\u0e15\u0e2b\u0e23\u0e37\u0e2d\u0e1e\u0e34\u0e21\u0e1e\u0e4c\u0e04\u0e39\u0e1b\u0e2d\u0e07\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14",
            "\u0e08\u0e2d\u0e07\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e2a\u0e39\u0e07\u0e2a\u0e38\u0e14 50%",
            "\u0e25\u0e07\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19\u0e1a\u0e31\u0e0d\u0e0a\u0e35 Offpeak:",
            "\u0e21\u0e35\u0e1a\u0e31\u0e0d\u0e0a\u0e35\u0e2d\u0e22\u0e39\u0e48\u0e41\u0e25\u0e49\u0e27? \u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a",
            "\u0e1b\u0e49\u0e2d\u0e19\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23/\u0e2d\u0e32\u0e2b\u0e32\u0e23/\u0e2a\u0e16\u0e32\u0e19\u0e17\u0e35\u0e48",
            "\u0e40\u0e04\u0e25\u0e47\u0e14\u0e25\u0e31\u0e1a",
            "\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e1c\u0e34\u0e14. \u0e42\u0e1b\u0e23\u0e14\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e17\u0e35\u0e48\u0e1b\u0e49\u0e2d\u0e19",
            "\u0e43\u0e2a\u0e48\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e43\u0e2a\u0e48\u0e0a\u0e37\u0e48\u0e2d\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e43\u0e2a\u0e48\u0e40\u0e1a\u0e2d\u0e23\u0e4c\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e25\u0e07\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19",
            "\u0e42\u0e14\u0e22\u0e01\u0e32\u0e23\u0e25\u0e07\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19\u0e04\u0e38\u0e13\u0e08\u0e30\u0e15\u0e49\u0e2d\u0e07\u0e22\u0e2d\u0e21\u0e23\u0e31\u0e1a\u0e01\u0e31\u0e1a\u0e2a\u0e20\u0e32\u0e1e\u0e41\u0e25\u0e30\u0e04\u0e27\u0e32\u0e21\u0e1b\u0e25\u0e2d\u0e14\u0e20\u0e31\u0e22\u0e02\u0e2d\u0e07\u0e19\u0e42\u0e22\u0e1a\u0e32\u0e22 Offpeak",
            "\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e1e\u0e34\u0e40\u0e28\u0e29\u0e17\u0e35\u0e48\u0e43\u0e01\u0e25\u0e49\u0e17\u0e35\u0e48\u0e2a\u0e38\u0e14",
            "\u0e2d\u0e31\u0e1b\u0e42\u0e2b\u0e25\u0e14\u0e23\u0e39\u0e1b\u0e2a\u0e48\u0e27\u0e19\u0e15\u0e31\u0e27\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e1b\u0e23\u0e30\u0e2b\u0e22\u0e31\u0e14",
            "\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a",
            "\u0e25\u0e37\u0e21\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19?",
            "\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a\u0e14\u0e49\u0e27\u0e22 Facebook",
            "\u0e25\u0e07\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e02\u0e49\u0e32\u0e43\u0e0a\u0e49\u0e14\u0e49\u0e27\u0e22 Google+",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e02\u0e2d\u0e07\u0e17\u0e48\u0e32\u0e19",
            "\u0e2a\u0e48\u0e07",
            "\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e16\u0e39\u0e01\u0e2a\u0e48\u0e07\u0e44\u0e1b\u0e22\u0e31\u0e07 [sample@email.com] \u0e40\u0e23\u0e35\u0e22\u0e1a\u0e23\u0e49\u0e2d\u0e22\u0e41\u0e25\u0e49\u0e27 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e14\u0e49\u0e27\u0e22\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e02\u0e2d\u0e07\u0e17\u0e48\u0e32\u0e19",
            "\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e1c\u0e39\u0e49\u0e43\u0e0a\u0e49",
            "\u0e14\u0e39\u0e20\u0e32\u0e1e\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14", "\u0e40\u0e21\u0e19\u0e39",
            "\u0e25\u0e1a",
            "\u0e40\u0e21\u0e37\u0e48\u0e2d\u0e04\u0e38\u0e13\u0e40\u0e25\u0e37\u0e2d\u0e01 \"\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\" \u0e17\u0e35\u0e48\u0e14\u0e49\u0e32\u0e19\u0e25\u0e48\u0e32\u0e07 \u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e22\u0e2d\u0e21\u0e23\u0e31\u0e1a \u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e1c\u0e39\u0e49\u0e43\u0e0a\u0e49 \u0e41\u0e25\u0e30 \u0e02\u0e49\u0e2d\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e41\u0e25\u0e30\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02",
            "\u0e04\u0e19",
            "\u0e16\u0e48\u0e32\u0e22\u0e20\u0e32\u0e1e\u0e42\u0e14\u0e22\u0e01\u0e25\u0e49\u0e2d\u0e07",
            "\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e08\u0e32\u0e01 Library",
            "\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e23\u0e39\u0e1b\u0e20\u0e32\u0e1e", "Auto", "\u0e1b\u0e34\u0e14",
            "\u0e21\u0e40\u0e1b\u0e34\u0e14", "\u0e15\u0e31\u0e14\u0e20\u0e32\u0e1e",
            "\u0e40\u0e2a\u0e23\u0e47\u0e08\u0e2a\u0e34\u0e49\u0e19",
            "\u0e41\u0e01\u0e49\u0e44\u0e02\u0e23\u0e39\u0e1b\u0e20\u0e32\u0e1e\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e44\u0e21\u0e48\u0e21\u0e35\u0e23\u0e39\u0e1b", "\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14",
            "\u0e20\u0e32\u0e1e\u0e23\u0e27\u0e21", "\u0e2d\u0e32\u0e2b\u0e32\u0e23",
            "\u0e40\u0e27\u0e47\u0e1a\u0e44\u0e0b\u0e15\u0e4c",
            "\u0e40\u0e23\u0e32\u0e40\u0e1e\u0e34\u0e48\u0e07\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e40\u0e21\u0e19\u0e39\u0e43\u0e2b\u0e21\u0e48.\n\u0e04\u0e38\u0e13\u0e2a\u0e19\u0e43\u0e08\u0e43\u0e0a\u0e48\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48?",
            "\u0e14\u0e39\u0e40\u0e14\u0e35\u0e4b\u0e22\u0e27\u0e19\u0e35\u0e49", "\u0e15\u0e01\u0e25\u0e07",
            "\u0e14\u0e39\u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e44\u0e21\u0e48", "\u0e43\u0e0a\u0e48", "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22",
            "\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14.",
            "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35",
            "\u0e42\u0e1b\u0e23\u0e14\u0e25\u0e07\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19\u0e2b\u0e23\u0e37\u0e2d\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a",
            "\u0e25\u0e07\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19", "\u0e42\u0e17\u0e23",
            "\u0e42\u0e1b\u0e23\u0e14\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a\u0e2b\u0e23\u0e37\u0e2d\u0e25\u0e07\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e23\u0e30\u0e1a\u0e38\u0e08\u0e33\u0e19\u0e27\u0e19\u0e04\u0e19\u0e17\u0e35\u0e48\u0e44\u0e1b\u0e17\u0e32\u0e19!",
            "\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e41\u0e25\u0e49\u0e27",
            "\u0e02\u0e2d\u0e02\u0e2d\u0e1a\u0e04\u0e38\u0e13\u0e17\u0e35\u0e48\u0e43\u0e0a\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23",
            "\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e25\u0e49\u0e21\u0e40\u0e2b\u0e25\u0e27 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13!",
            "\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e15\u0e47\u0e21", "\u0e27\u0e31\u0e19\u0e17\u0e35\u0e48",
            "\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14",
            "\u0e01\u0e32\u0e23\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e01\u0e33\u0e2b\u0e19\u0e14\u0e27\u0e31\u0e19", "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e04\u0e19",
            "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e23\u0e2b\u0e31\u0e2a\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e14\u0e35\u0e25\u0e43\u0e01\u0e25\u0e49\u0e15\u0e31\u0e27",
            "\u0e2b\u0e21\u0e27\u0e14\u0e2b\u0e21\u0e39\u0e48",
            "\u0e0a\u0e37\u0e48\u0e19\u0e0a\u0e2d\u0e1a\u0e21\u0e32\u0e01\u0e17\u0e35\u0e48\u0e2a\u0e38\u0e14",
            "\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14 (\u0e21\u0e32\u0e01\u0e17\u0e35\u0e48\u0e2a\u0e38\u0e14)",
            "\u0e04\u0e38\u0e13\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e21\u0e35\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e42\u0e1b\u0e23\u0e14",
            "\u0e40\u0e04\u0e25\u0e47\u0e14\u0e25\u0e31\u0e1a: \u0e01\u0e32\u0e23\u0e04\u0e25\u0e34\u0e01\u0e17\u0e35\u0e48\u0e44\u0e2d\u0e04\u0e2d\u0e19\u0e2b\u0e31\u0e27\u0e43\u0e08\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01\u0e01\u0e32\u0e23\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e17\u0e35\u0e48\u0e04\u0e38\u0e13\u0e0a\u0e37\u0e48\u0e19\u0e0a\u0e2d\u0e1a!",
            "\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e23\u0e2d\u0e01\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14.",
            "\u0e1b\u0e49\u0e2d\u0e19\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13!",
            "\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e44\u0e21\u0e48\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07",
            "\u0e43\u0e2a\u0e48\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13!",
            "\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e08\u0e30\u0e15\u0e49\u0e2d\u0e07\u0e44\u0e21\u0e48\u0e19\u0e49\u0e2d\u0e22\u0e01\u0e27\u0e48\u0e32 6 \u0e15\u0e31\u0e27\u0e2d\u0e31\u0e01\u0e29\u0e23",
            "\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13!",
            "\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19 (\u0e08\u0e30\u0e15\u0e49\u0e2d\u0e07\u0e44\u0e21\u0e48\u0e19\u0e49\u0e2d\u0e22\u0e01\u0e27\u0e48\u0e32 6 \u0e15\u0e31\u0e27\u0e2d\u0e31\u0e01\u0e29\u0e23)",
            "\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e44\u0e21\u0e48\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07.",
            "\u0e43\u0e2a\u0e48\u0e0a\u0e37\u0e48\u0e2d\u0e17\u0e35\u0e48\u0e41\u0e2a\u0e14\u0e07!",
            "\u0e43\u0e2a\u0e48\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e25\u0e02\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13!",
            "\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e25\u0e02\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e44\u0e21\u0e48\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07.",
            "\u0e01\u0e32\u0e23\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e17\u0e25\u0e49\u0e21\u0e40\u0e2b\u0e25\u0e27. \u0e01\u0e23\u0e38\u0e13\u0e32\u0e25\u0e2d\u0e07\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07.",
            "\u0e41\u0e01\u0e49\u0e44\u0e02",
            "\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e23\u0e30\u0e1a\u0e1a?",
            "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22", "ENGLISH", "\u0e44\u0e17\u0e22", "TI\u1ebeNG VI\u1ec6T",
            "\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e42\u0e1b\u0e23\u0e14",
            "\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e04\u0e38\u0e13\u0e0a\u0e48\u0e27\u0e22\u0e01\u0e23\u0e38\u0e13\u0e32\u0e1a\u0e2d\u0e01\u0e43\u0e2b\u0e49\u0e40\u0e23\u0e32\u0e17\u0e23\u0e32\u0e1a\u0e27\u0e48\u0e32\u0e17\u0e33\u0e44\u0e21\u0e04\u0e38\u0e13\u0e44\u0e21\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e17\u0e35\u0e48\u0e08\u0e30\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07?",
            "\u0e04\u0e27\u0e32\u0e21\u0e04\u0e34\u0e14\u0e40\u0e2b\u0e47\u0e19\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e2a\u0e33\u0e04\u0e31\u0e0d\u0e01\u0e31\u0e1a\u0e40\u0e23\u0e32\u0e17\u0e35\u0e48\u0e2a\u0e38\u0e14",
            "\u0e40\u0e2b\u0e15\u0e38\u0e1c\u0e25\u0e43\u0e19\u0e01\u0e32\u0e23\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",
            "\u0e09\u0e31\u0e19\u0e44\u0e1b\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e41\u0e25\u0e49\u0e27",
            "\u0e2a\u0e34\u0e48\u0e07\u0e17\u0e35\u0e48\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e1c\u0e21\u0e44\u0e21\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e17\u0e35\u0e48\u0e08\u0e30\u0e08\u0e2d\u0e07\u0e15\u0e2d\u0e19\u0e19\u0e35\u0e49.",
            "\u0e40\u0e2b\u0e15\u0e38\u0e1c\u0e25\u0e2d\u0e37\u0e48\u0e19",
            "\u0e23\u0e32\u0e22\u0e25\u0e30\u0e40\u0e2d\u0e35\u0e22\u0e14", "\u0e02\u0e2d\u0e1a\u0e04\u0e38\u0e13",
            "\u0e04\u0e38\u0e13\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e27\u0e31\u0e19\u0e40\u0e01\u0e34\u0e14",
            "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",
            "\u0e43\u0e2a\u0e48\u0e27\u0e31\u0e19\u0e40\u0e01\u0e34\u0e14\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e43\u0e2a\u0e48\u0e0a\u0e37\u0e48\u0e2d\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e1b\u0e49\u0e2d\u0e19\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e43\u0e2a\u0e48\u0e40\u0e1a\u0e2d\u0e23\u0e4c\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e1b\u0e49\u0e2d\u0e19\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48",
            "\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48",
            "Offpeak \u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e08\u0e30\u0e43\u0e0a\u0e49\u0e44\u0e14\u0e49\u0e40\u0e09\u0e1e\u0e32\u0e30\u0e1a\u0e38\u0e04\u0e04\u0e25\u0e17\u0e35\u0e48\u0e2d\u0e32\u0e22\u0e38\u0e21\u0e32\u0e01\u0e01\u0e27\u0e48\u0e32 13 \u0e1b\u0e35\u0e02\u0e36\u0e49\u0e19\u0e44\u0e1b",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e43\u0e2a\u0e48\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13!",
            "\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e08\u0e30\u0e15\u0e49\u0e2d\u0e07\u0e19\u0e49\u0e2d\u0e22\u0e01\u0e27\u0e48\u0e32 06 \u0e15\u0e31\u0e27\u0e2d\u0e31\u0e01\u0e29\u0e23",
            "\u0e44\u0e21\u0e48\u0e21\u0e35\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e34\u0e19\u0e40\u0e17\u0e2d\u0e23\u0e4c\u0e40\u0e19\u0e47\u0e15\n\u0e01\u0e23\u0e38\u0e13\u0e32\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e41\u0e25\u0e30\u0e25\u0e2d\u0e07\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07.",
            "\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e14\u0e35", "\u0e43\u0e19\u0e27\u0e31\u0e19\u0e19\u0e35\u0e49, ",
            "\u0e09\u0e31\u0e19\u0e02\u0e2d\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e27\u0e48\u0e32\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e14\u0e31\u0e07\u0e01\u0e25\u0e48\u0e32\u0e27\u0e02\u0e49\u0e32\u0e07\u0e15\u0e49\u0e19\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07\u0e2a\u0e21\u0e1a\u0e39\u0e23\u0e13\u0e4c.",
            "Offpeak \u0e04\u0e37\u0e2d\u0e2d\u0e30\u0e44\u0e23?",
            "\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e41\u0e25\u0e30\u0e23\u0e49\u0e32\u0e19\u0e42\u0e1b\u0e23\u0e14",
            "\u0e40\u0e08\u0e49\u0e32\u0e02\u0e2d\u0e07\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23",
            "\u0e04\u0e33\u0e16\u0e32\u0e21\u0e17\u0e35\u0e48\u0e1e\u0e1a\u0e1a\u0e48\u0e2d\u0e22",
            "\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e14\u0e49\u0e27\u0e22\u0e41\u0e1c\u0e19\u0e17\u0e35\u0e48",
            "\u0e01\u0e23\u0e2d\u0e07\u0e42\u0e14\u0e22", "\u0e23\u0e30\u0e22\u0e30\u0e17\u0e32\u0e07",
            "\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07 (\u0e21\u0e32\u0e01\u0e17\u0e35\u0e48\u0e2a\u0e38\u0e14)",
            "\u0e23\u0e35\u0e40\u0e0b\u0e47\u0e15", "\u0e44\u0e21\u0e48\u0e21\u0e35", "\u0e41\u0e2a\u0e14\u0e07 ",
            " \u0e08\u0e32\u0e01 ", " \u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23.",
            "\u0e23\u0e49\u0e32\u0e19\u0e14\u0e31\u0e07",
            "\u0e23\u0e49\u0e32\u0e19\u0e2e\u0e34\u0e15", "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19",
            "Partner", "\u0e41\u0e0a\u0e23\u0e4c", "Messenger", "Google +", "Facebook", "Instagram",
            "\u0e2d\u0e37\u0e48\u0e19\u0e46",
            "Offpeak \u0e43\u0e2b\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e43\u0e19\u0e1b\u0e23\u0e30\u0e40\u0e17\u0e28\u0e40\u0e2b\u0e25\u0e48\u0e32\u0e19\u0e35\u0e49",
            "Twitter", "WhatsApp",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e14\u0e01\u0e25\u0e31\u0e1a\u0e21\u0e32\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01 Offpeak.",
            "\u0e43\u0e2a\u0e48\u0e0a\u0e37\u0e48\u0e2d\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13!",
            "\u0e2b\u0e21\u0e32\u0e22\u0e40\u0e25\u0e02\u0e42\u0e17\u0e23\u0e28\u0e31\u0e1e\u0e17\u0e4c\u0e17\u0e35\u0e48\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e40\u0e27\u0e25\u0e32!",
            "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e25\u0e07\u0e0a\u0e37\u0e48\u0e2d\u0e40\u0e02\u0e49\u0e32\u0e43\u0e0a\u0e49...",
            "\u0e44\u0e21\u0e48\u0e21\u0e35\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e27\u0e31\u0e19\u0e19\u0e35\u0e49",
            "\u0e43\u0e0a\u0e49\u0e44\u0e14\u0e49\u0e43\u0e19\u0e02\u0e13\u0e30\u0e19\u0e35\u0e49",
            "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e25\u0e07\u0e43\u0e19\u0e1b\u0e0f\u0e34\u0e17\u0e34\u0e19",
            "\u0e42\u0e17\u0e23", "\u0e01\u0e32\u0e23\u0e40\u0e14\u0e34\u0e19\u0e17\u0e32\u0e07",
            "\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e42\u0e1b\u0e23\u0e41\u0e01\u0e23\u0e21",
            "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e44\u0e1b\u0e22\u0e31\u0e07\u0e1b\u0e0f\u0e34\u0e17\u0e34\u0e19", "Halal",
            "Non - Halal", "Pork free", "\u0e40\u0e1b\u0e34\u0e14\u0e1b\u0e0f\u0e34\u0e17\u0e34\u0e19",
            "\u0e08\u0e2d\u0e07\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e0a\u0e48\u0e27\u0e07\u0e40\u0e27\u0e25\u0e32\u0e16\u0e31\u0e14\u0e44\u0e1b",
            "\u0e08\u0e2d\u0e07\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e1e\u0e34\u0e40\u0e28\u0e29",
            "\u0e42\u0e1b\u0e23\u0e42\u0e21\u0e0a\u0e31\u0e19\u0e2b\u0e21\u0e14\u0e2d\u0e32\u0e22\u0e38\u0e41\u0e25\u0e49\u0e27!",
            "\u0e21\u0e31\u0e07\u0e2a\u0e27\u0e34\u0e23\u0e31\u0e15\u0e34", "Non-vegetarian",
            "\u0e17\u0e38\u0e01\u0e40\u0e21\u0e37\u0e2d\u0e07",
            "\u0e44\u0e21\u0e48\u0e21\u0e35\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e43\u0e19\u0e2a\u0e2d\u0e07\u0e27\u0e31\u0e19\u0e02\u0e49\u0e32\u0e07\u0e2b\u0e19\u0e49\u0e32.",
            "\u0e1f\u0e34\u0e25\u0e40\u0e15\u0e2d\u0e23\u0e4c : ",
            "\u0e2d\u0e2d\u0e1f\u0e1f\u0e35\u0e04\u0e04\u0e37\u0e2d\u0e41\u0e2d\u0e1e\u0e1e\u0e25\u0e34\u0e40\u0e04\u0e0a\u0e31\u0e19\u0e17\u0e35\u0e48\u0e0a\u0e48\u0e27\u0e22\u0e43\u0e2b\u0e49\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e08\u0e32\u0e01\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e17\u0e35\u0e48\u0e19\u0e48\u0e32\u0e2a\u0e19\u0e43\u0e08\u0e43\u0e01\u0e25\u0e49\u0e46\u0e04\u0e38\u0e13 \u0e17\u0e31\u0e49\u0e07\u0e1b\u0e23\u0e30\u0e2b\u0e22\u0e31\u0e14\u0e40\u0e27\u0e25\u0e32\u0e43\u0e19\u0e01\u0e32\u0e23\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23 \u0e1b\u0e23\u0e30\u0e2b\u0e22\u0e31\u0e14\u0e40\u0e27\u0e25\u0e32\u0e08\u0e32\u0e01\u0e04\u0e48\u0e32\u0e2d\u0e32\u0e2b\u0e32\u0e23 \u0e41\u0e25\u0e30\u0e44\u0e21\u0e48\u0e27\u0e38\u0e48\u0e19\u0e27\u0e32\u0e22\u0e43\u0e19\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e2d\u0e35\u0e01\u0e14\u0e49\u0e27\u0e22",
            "\u0e17\u0e48\u0e32\u0e19",
            "\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e15\u0e32\u0e23\u0e32\u0e07 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07!",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07!",
            "\u0e25\u0e07\u0e17\u0e30\u0e40\u0e1a\u0e35\u0e22\u0e19\u0e25\u0e49\u0e21\u0e40\u0e2b\u0e25\u0e27\u0e42\u0e1b\u0e23\u0e14\u0e25\u0e2d\u0e07\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07!",
            "\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a\u0e25\u0e49\u0e21\u0e40\u0e2b\u0e25\u0e27\u0e42\u0e1b\u0e23\u0e14\u0e25\u0e2d\u0e07\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07!",
            "\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e1a\u0e2d\u0e01\u0e15\u0e33\u0e41\u0e2b\u0e19\u0e48\u0e07\u0e16\u0e39\u0e01\u0e1b\u0e34\u0e14",
            "\u0e40\u0e1b\u0e34\u0e14\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e1a\u0e2d\u0e01\u0e15\u0e33\u0e41\u0e2b\u0e19\u0e48\u0e07\u0e43\u0e19\u0e40\u0e21\u0e19\u0e39\u0e01\u0e32\u0e23\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e41\u0e2a\u0e14\u0e07\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e43\u0e01\u0e25\u0e49\u0e40\u0e04\u0e35\u0e22\u0e07",
            "\u0e15\u0e01\u0e25\u0e07", "\u0e44\u0e21\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23",
            "GPS \u0e16\u0e39\u0e01\u0e1b\u0e34\u0e14\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19\u0e43\u0e19\u0e2d\u0e38\u0e1b\u0e01\u0e23\u0e13\u0e4c\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13",
            "\u0e44\u0e1b\u0e17\u0e35\u0e48\u0e2b\u0e19\u0e49\u0e32\u0e01\u0e32\u0e23\u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32\u0e01\u0e32\u0e23\u0e40\u0e1b\u0e34\u0e14\u0e43\u0e0a\u0e49\u0e07\u0e32\u0e19 GPS",
            "\u0e04\u0e38\u0e13\u0e22\u0e31\u0e07\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e17\u0e33\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07",
            "\u0e21\u0e35\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e43\u0e19\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34\u0e28\u0e32\u0e2a\u0e15\u0e23\u0e4c\u0e02\u0e2d\u0e07\u0e17\u0e48\u0e32\u0e19\u0e44\u0e21\u0e48\u0e21\u0e35 \u0e27\u0e34\u0e18\u0e35\u0e01\u0e32\u0e23\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e01\u0e32\u0e23\u0e17\u0e33\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e43\u0e14\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e2b\u0e19\u0e36\u0e48\u0e07\u0e15\u0e2d\u0e19\u0e19\u0e35\u0e49\u0e2b\u0e23\u0e37\u0e2d\u0e44\u0e21\u0e48 :)",
            "\u0e40\u0e01\u0e35\u0e48\u0e22\u0e27\u0e01\u0e31\u0e1a\u0e2d\u0e2d\u0e1f\u0e1f\u0e35\u0e04",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e01\u0e23\u0e2d\u0e01\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13. \u0e22\u0e37\u0e19\u0e22\u0e31\u0e19\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e2a\u0e48\u0e27\u0e19\u0e25\u0e14\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e08\u0e30\u0e16\u0e39\u0e01\u0e2a\u0e48\u0e07\u0e44\u0e1b\u0e22\u0e31\u0e07\u0e17\u0e35\u0e48\u0e2d\u0e22\u0e39\u0e48\u0e19\u0e35\u0e49",
            "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e44\u0e21\u0e48\u0e21\u0e35\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e02\u0e2d\u0e07\u0e17\u0e48\u0e32\u0e19\u0e43\u0e19\u0e23\u0e30\u0e1a\u0e1a",
            "\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e02\u0e2d\u0e07\u0e04\u0e38\u0e13\u0e16\u0e39\u0e01\u0e2a\u0e48\u0e07\u0e44\u0e1b\u0e22\u0e31\u0e07 [sample@email.com] \u0e40\u0e23\u0e35\u0e22\u0e1a\u0e23\u0e49\u0e2d\u0e22\u0e41\u0e25\u0e49\u0e27 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e40\u0e02\u0e49\u0e32\u0e2a\u0e39\u0e48\u0e23\u0e30\u0e1a\u0e1a\u0e2d\u0e35\u0e01\u0e04\u0e23\u0e31\u0e49\u0e07\u0e14\u0e49\u0e27\u0e22\u0e23\u0e2b\u0e31\u0e2a\u0e1c\u0e48\u0e32\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e02\u0e2d\u0e07\u0e17\u0e48\u0e32\u0e19",
            "\u0e09\u0e31\u0e19\u0e40\u0e1b\u0e25\u0e35\u0e48\u0e22\u0e19\u0e43\u0e08\u0e41\u0e25\u0e49\u0e27",
            "\u0e40\u0e2b\u0e15\u0e38\u0e1c\u0e25\u0e2d\u0e37\u0e48\u0e19\u0e46",
            "\u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e42\u0e1b\u0e23\u0e14",
            "\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e17\u0e33\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e1e\u0e34\u0e40\u0e28\u0e29\u0e41\u0e25\u0e49\u0e27 \u0e17\u0e35\u0e48\u0e23\u0e49\u0e32\u0e19 ",
            "\u0e04\u0e38\u0e13\u0e44\u0e14\u0e49\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01\u0e01\u0e32\u0e23\u0e08\u0e2d\u0e07\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e1e\u0e34\u0e40\u0e28\u0e29\u0e41\u0e25\u0e49\u0e27 \u0e17\u0e35\u0e48\u0e23\u0e49\u0e32\u0e19 ",
            "\u0e41\u0e1a\u0e48\u0e07\u0e1b\u0e31\u0e19\u0e25\u0e34\u0e07\u0e01\u0e4c\u0e14\u0e49\u0e27\u0e22...",
            "\u0e41\u0e1a\u0e48\u0e07\u0e1b\u0e31\u0e19\u0e23\u0e39\u0e1b\u0e20\u0e32\u0e1e\u0e14\u0e49\u0e27\u0e22...",
            "\u0e44\u0e1b\u0e01\u0e31\u0e19\u0e40\u0e25\u0e22!",
            "\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e14\u0e37\u0e48\u0e21",
            "\u0e01\u0e23\u0e38\u0e13\u0e32\u0e43\u0e2a\u0e48\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25!",
            "\u0e2d\u0e35\u0e40\u0e21\u0e25\u0e4c\u0e44\u0e21\u0e48\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07",
            "Free Booking",
            "\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e1c\u0e25\u0e25\u0e31\u0e1e\u0e18\u0e4c\u0e17\u0e35\u0e48\u0e15\u0e23\u0e07\u0e01\u0e31\u0e19",
            "\u0e17\u0e35\u0e48\u0e15\u0e31\u0e49\u0e07", "\u0e2d\u0e32\u0e2b\u0e32\u0e23",
            "\u0e1b\u0e23\u0e30\u0e40\u0e20\u0e17",
            "\u0e02\u0e2d\u0e2d\u0e20\u0e31\u0e22 \u0e23\u0e49\u0e32\u0e19\u0e2d\u0e32\u0e2b\u0e32\u0e23\u0e19\u0e35\u0e49\u0e44\u0e21\u0e48\u0e23\u0e48\u0e27\u0e21\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23",
            "Send mail using...", "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35",
            "Offpeak \u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e0a\u0e31\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e43\u0e2b\u0e49\u0e14\u0e32\u0e27\u0e19\u0e4c\u0e42\u0e2b\u0e25\u0e14\u0e41\u0e25\u0e49\u0e27\u0e17\u0e35\u0e48 Play Store \u0e42\u0e1b\u0e23\u0e14\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e17\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e23\u0e31\u0e1a\u0e1f\u0e35\u0e40\u0e08\u0e2d\u0e23\u0e4c\u0e43\u0e2b\u0e21\u0e48\u0e17\u0e35\u0e48\u0e21\u0e35\u0e1b\u0e23\u0e30\u0e42\u0e22\u0e0a\u0e19\u0e4c.",
            "Offpeak \u0e40\u0e27\u0e2d\u0e23\u0e4c\u0e0a\u0e31\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e1e\u0e23\u0e49\u0e2d\u0e21\u0e43\u0e2b\u0e49\u0e14\u0e32\u0e27\u0e19\u0e4c\u0e42\u0e2b\u0e25\u0e14\u0e41\u0e25\u0e49\u0e27\u0e17\u0e35\u0e48 App Store \u0e42\u0e1b\u0e23\u0e14\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e17\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e23\u0e31\u0e1a\u0e1f\u0e35\u0e40\u0e08\u0e2d\u0e23\u0e4c\u0e43\u0e2b\u0e21\u0e48\u0e17\u0e35\u0e48\u0e2a\u0e33\u0e04\u0e31\u0e0d.",
            "\u0e44\u0e21\u0e48 \u0e02\u0e2d\u0e1a\u0e04\u0e38\u0e13",
            "\u0e41\u0e08\u0e49\u0e07\u0e40\u0e15\u0e37\u0e2d\u0e19\u0e20\u0e32\u0e22\u0e2b\u0e25\u0e31\u0e07",
            "\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e17", "\u0e0a\u0e48\u0e27\u0e22\u0e40\u0e2b\u0e25\u0e37\u0e2d",
            "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35. \u0e09\u0e31\u0e19\u0e15\u0e49\u0e2d\u0e07\u0e01\u0e32\u0e23\u0e04\u0e27\u0e32\u0e21\u0e0a\u0e48\u0e27\u0e22\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e43\u0e19\u0e01\u0e32\u0e23\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e17\u0e41\u0e2d\u0e1b\u0e1e\u0e25\u0e34\u0e40\u0e04\u0e0a\u0e31\u0e19 Offpeak (["
    };

    private static final String[] vn = {"THÔNG TIN CÁ NHÂN", "NHẬN BẢN TIN", "CHỌN NGÔN NGỮ", "Thông tin nhà hàng",
            "CÂU HỎI THƯỜNG GẶP", "ĐIỀU KHOẢN SỬ DỤNG", "CHÍNH SÁCH BẢO MẬT", "ĐÁNH GIÁ ỨNG DỤNG",
            "LIÊN HỆ", "ĐĂNG XUẤT", "CÀI ĐẶT", "Phiên bản ", "Bỏ qua", "Tìm kiếm",
            "Tìm kiếm nhà hàng ưu đãi \nxung quanh bạn 24/7", "Đặt ngay", "Ưu đãi đến 50%\nHoàn toàn miễn phí",
            "Tiết kiệm",
            "Nhận ưu đãi trực tiếp trên hoá đơn\nTận hưởng ưu đãi mỗi ngày ", "Đặt bàn ưu đãi đến 50%",
            "Đăng ký ngay", "Đã có tài khoản? Đăng nhập ngay", "Email của bạn", "Nhà hàng/cafe/địa điểm", "GỢI Ý",
            "Sai mật khẩu. \nVui lòng kiểm tra lại mật khẩu đã nhập.", "Mật khẩu của bạn",
            "Xác nhận lại mật khẩu của bạn", "Tên của bạn", "Số điện thoại", "Đăng ký",
            "Bằng cách đăng ký, bạn đồng ý với <u>Điều kiện</u> và <u>Chính sách bảo mật</u> của Offpeak.",
            "ƯU ĐÃI GẦN NHẤT", "Thêm hình đại diện", "LƯU LẠI", "Đăng nhập", "Quên mật khẩu?",
            "Đăng nhập bằng Facebook", "Đăng nhập bằng Google +",
            "Nhập địa chỉ email của bạn vào ô bên dưới.", "GỬI",
            "Vui lòng kiểm tra email. Bạn sẽ nhận được một liên kết để thiết lập lại mật khẩu.", "Điều kiện ưu đãi",
            "Xem tất cả hình ảnh",
            "Thực đơn", "Xoá",
            "Bằng cách đặt bàn, bạn đồng ý với điều kiện đặt bàn ưu đãi của nhà hàng và điều khoản sử dụng của Offpeak.",
            "người", "Chụp bằng camera", "Chọn từ thư viện ảnh", "Chọn hình", "Tự động", "Tắt", "Bật",
            "Cắt ảnh", "Xong", "Sửa ảnh", "Lịch sử đặt bàn", "Không có hình ảnh", "Tất cả", "Không gian",
            "Món ăn",
            "Trang web",
            "Chúng tôi vừa cập nhật thực đơn mới.\nBạn có muốn xem thử không?", "Xem ngay", "Ok",
            "Xem xác nhận", "Không", "Có", "Oops…", "Bạn phải nhập đầy đủ thông tin trước đã.", "Xin chào !",
            "Bạn chưa có tài khoản. \nHãy đăng ký tài khoản mới để đặt bàn nhanh hơn.", "Tạo tài khoản mới", "Gọi",
            "Bạn cần đăng nhập hoặc tạo tài khoản mới...", "Vui lòng cho biết số lượng người!", "Đặt bàn thành công",
            "Offpeak cám ơn bạn đã sử dụng dịch vụ của chúng tôi.",
            "Đặt bàn không thành công. Vui lòng kiểm tra lại thông tin!", "Họ tên", "Thời gian",
            "Mức ưu đãi", "Xác nhận đặt bàn", "Ngày đặt", "Số người", "Huỷ đặt bàn", "Mã số đặt bàn", "Gần nhất",
            "Bộ sưu tập", "Được ưa thích nhất", "Ưu đãi cao nhất", "Chưa có nhà hàng yêu thích", "Tips: Bấm vào biểu tượng trái tim để lưu lại nhà hàng yêu thích của bạn nhé !",
            "Vui lòng nhập đầy đủ thông tin!", "Vui lòng nhập email!", "Email không hợp lệ",
            "Vui lòng nhập mật khẩu!", "Mật khẩu của bạn phải có tối thiểu 6 ký tự.", "Vui lòng nhập xác nhận mật khẩu!",
            "Xác nhận mật khẩu (phải có tối thiểu 6 ký tự)", "Mật khẩu không giống nhau.\nVui lòng kiểm tra lại mật khẩu đã nhập.",
            "Vui lòng nhập tên hiển thị!", "Vui lòng nhập số điện thoại!", "Số điện thoại không hợp lệ",
            "Cập nhật thông tin thất bại. Bạn có thể thử lại.", "Sửa", "Bạn chắc chắn muốn thoát ra chứ?", "Hmm…",
            "ENGLISH", "ไทย", "TIẾNG VIỆT", "Nhà hàng yêu thích", "Đã đặt", "Lịch sử",
            "Bạn có thể cho chúng tôi biết lý do\nvì sao bạn huỷ đặt bàn không?",
            "Phản hồi của bạn sẽ giúp Offpeak cải thiện trải nghiệm ứng dụng tốt hơn",
            "Tôi huỷ đặt bàn vì...", "Tôi có việc đột xuất, không đến kịp thời gian đặt bàn.",
            "Đây là một sự nhầm lẫn, tôi không muốn đặt bàn vào lúc này.", "Lý do khác",
            "Vui lòng cho biết lý do chính xác", "Cám ơn bạn",
            "Bạn thật sự muốn huỷ đặt bàn chứ ?",
            "Chọn ngày sinh", "Huỷ", "Nhập ngày sinh", "Nhập tên", "Nhập email", "Nhập số điện thoại",
            "Nhập mật khẩu mới", "Xác nhận mật khẩu mới",
            "Offpeak chỉ dành cho người trên 13 tuổi, hãy trở lại khi đã trên 13 tuổi bạn nhé. Xin cám ơn",
            "Vui lòng nhập mật khẩu mới!", "Mật khẩu mới phải có ít hơn 06 ký tự",
            "Không thể kết nối internet.\nVui lòng kiểm tra đường truyền và thử lại.", "Ưu đãi", "Hôm nay, ",
            "Tôi xác nhận thông tin trên đây hoàn toàn đúng.", "Offpeak là gì?", "Đặt bàn và ưu đãi",
            "Chủ nhà hàng", "Những câu hỏi thường gặp", "Ưu đãi xung quanh", "Sắp xếp theo",
            "Khoảng cách", "Đặt bàn nhiều nhất", "Đặt lại", "Tắt", "Hiện ", " trên tổng số ",
            " nhà hàng.", "Nổi bật", "Xu hướng", "Thông báo", "Đối tác", "Chia sẻ", "Tin nhắn",
            "Google +", "Facebook", "Instagram", "Khác",
            "Hiện tại, Offpeak không có dịch vụ ở quốc gia của bạn.", "Twitter", "WhatsApp",
            "Nhấn quay lại lần nữa để thoát Offpeak.", "Vui lòng nhập tên!",
            "Số điện thoại không đúng", "Vui lòng chọn thời gian đặt bàn!", "Đang đăng nhập...",
            "Không có dữ liệu. Vui lòng chọn ngày khác.", "Ưu đãi giờ tiếp theo", "Thêm vào lịch", "Gọi",
            "Xem đường đi", "Chọn ứng dụng", "Đã thêm vào lịch", "Halal", "Non - Halal", "Pork free",
            "Mở lịch", "Thời gian đặt bàn kế tiếp", "Đặt ngay", "Khuyến mãi đã hết hạn!", "Món chay",
            "Món mặn",
            "Thành phố", "Không có ưu đãi trong 02 ngày tới.", "Lọc : ",
            "Offpeak là ứng dụng cung cấp dịch vụ đặt bàn trực tuyến luôn kèm theo ưu đãi từ 10 - 50% mỗi ngày. Chỉ cần tìm kiếm nhà hàng bạn yêu thích, đặt bàn và thưởng thức những món ngon.",
            "chỗ", "Hết bàn. Vui lòng chọn thời gian khác!", "Vui lòng xác nhận thông tin đặt bàn!",
            "Đăng ký không thành công, vui lòng kiểm tra lại!", "Đăng nhập không thành công, vui lòng kiểm tra lại!",
            "Bật định vị GPS", "Chúng tôi sẽ sử dụng định vị để tìm kiếm những nhà hàng có ưu đãi xung quanh bạn.",
            "Đồng ý", "Không, cám ơn", "GPS chưa được bật trong thiết bị của bạn", "Kích hoạt tính năng GPS",
            "Bạn không có đặt bàn nhà hàng nào", "Điều kiện ưu đãi", "Bạn không có lịch sử đặt bàn nhà hàng nào",
            "Giới thiệu về Offpeak",
            "Vui lòng nhập địa chỉ email của bạn. Những thông tin xác nhận đặt bàn sẽ được gửi đến email này.",
            "Xin lỗi, hiện tại không có tài khoản Offpeak nào liên kết với địa chỉ email này.",
            "Mật khẩu mới của bạn đã được gửi đến email [sample@email.com]. Vui lòng đăng nhập bằng mật khẩu mới.",
            "Tôi đã đổi ý", "Lý do khác", "Nhà hàng yêu thích",
            "Bạn đã đặt bàn thành công tại ",
            "Bạn đã huỷ đặt bàn thành công tại ", "Chia sẻ link tới...", "Chia sẻ ảnh tới...", "Đi thôi nào!",
            "Nước uống", "Vui lòng nhập thông tin!", "Email không hợp lệ", "Đặt bàn ngay",
            "Không tìm thấy kết quả phù hợp", "Vị trí", "Ẩm thực", "Thể loại",
            "Xin lỗi! Nhà hàng/quán cà phê này hiện tại không có sẵn trong hệ thống.", "Gửi mail đến...",
            "Chào bạn!",
            "Phiên bản mới của Offpeak đã sẵn sàng để tải về từ Play Store, phiên bản lần này có những cập nhật rất hữu ích. Hãy cập nhật để có thể trải nghiệm những tính năng mới nhất và các bản sửa lỗi.",
            "Phiên bản mới của Offpeak đã đã sẵn sàng để về từ App Store với những cập nhật quan trọng. Hãy cập nhật để có thể trải nghiệm những tính năng mới nhất và các bản s\u1eefa lỗi.",
            "Không cần cảm ơn", "Hãy nhắc tôi sau", "Hãy cập nhật ngay", "Trợ giúp",
            "Chào bạn! Giúp mình cập nhật Offpeak với nhé (phiên bản ["};

    /**
     * Returns a two-letter code for the active language by testing sCurrentLanguage with the same
     * branch order getText uses. For any value of the field, the code and the table read by
     * getText name the same language. For example, value 2 gives "th" and getText reads the Thai
     * table; value 9 gives "en" and getText reads the English table. The result is always one of
     * three non-null literals.
     */
    public static String currentLanguageCode() {
        // The VN test runs first. Because VN is 0, a field left at Java's default int value would
        // also land here. The field is, however, initialised to 1.
        if (sCurrentLanguage == VN) {
            // The code returned for Vietnamese is the literal "vn", exactly as written. Anything
            // comparing against this result has to use the same two letters.
            return "vn";
        } else if (sCurrentLanguage == TH) {
            // Reached only when sCurrentLanguage is exactly 2, since the value 0 has already been
            // handled above.
            return "th";
        } else {
            // Default branch, covering EN and every unrecognised value. No input makes this method
            // fail or return null.
            return "en";
        }
    }

    /**
     * Looks up the text at index in the table chosen by sCurrentLanguage. There is no range check
     * and no fallback between tables. An index below zero or at or beyond the chosen table's
     * length throws ArrayIndexOutOfBoundsException rather than falling back to English. Every
     * table entry is a string literal, so a successful lookup never returns null. Worked example:
     * getText(11) gives an entry ending in a trailing space in all three tables ("Version " in
     * English). That lets a caller append a number directly. Entries such as " in " and "
     * Restaurants." likewise carry their own surrounding spaces for concatenation.
     */
    public static String getText(int index) {
        // Same first test as in currentLanguageCode, keeping the table choice matched to the
        // reported code.
        if (sCurrentLanguage == VN) {
            // Reads the Vietnamese slot. An index is only valid here if this table has an entry at
            // that position, which depends solely on this table's own length.
            return vn[index];
        } else if (sCurrentLanguage == TH) {
            // Thai slot for the same index. Callers pass one index for every language, so the
            // texts at a given position are expected to line up across the tables.
            return th[index];
        } else {
            // Default table for EN and for any value other than 0 or 2. An out-of-range index
            // throws here just as it does in the other branches.
            return en[index];
        }
    }
}
