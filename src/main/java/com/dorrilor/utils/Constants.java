package com.dorrilor.utils;

/**
 * Option lists for the pickers (Utilities.popupMenu and the account-privacy rows) and the upload
 * size limit. The picked text is what the screens show and send, so these are the values the
 * server stores.
 */
public class Constants {

    /**
     * Chat images larger than this many bytes are compressed before upload (UploadChatImage).
     */
    public static final long MAX_IMAGE_SIZE_UPLOAD = 1024 * 1024;

    /**
     * Countries for signup, profile, event and event-search forms. R.string.select_country is the
     * placeholder those forms compare with, so it is not an entry here.
     */
    public static final String[] arrCountries = {
            "Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Antigua and Barbuda", "Argentina",
            "Armenia", "Australia", "Austria", "Azerbaijan", "Bahamas", "Bahrain", "Bangladesh", "Barbados",
            "Belarus", "Belgium", "Belize", "Benin", "Bhutan", "Bolivia", "Bosnia and Herzegovina", "Botswana",
            "Brazil", "Brunei", "Bulgaria", "Burkina Faso", "Burundi", "Cambodia", "Cameroon", "Canada",
            "Cape Verde", "Central African Republic", "Chad", "Chile", "China", "Colombia", "Comoros",
            "Congo", "Costa Rica", "Croatia", "Cuba", "Cyprus", "Czech Republic",
            "Democratic Republic of the Congo", "Denmark", "Djibouti", "Dominica", "Dominican Republic",
            "Ecuador", "Egypt", "El Salvador", "Equatorial Guinea", "Eritrea", "Estonia", "Eswatini",
            "Ethiopia", "Fiji", "Finland", "France", "Gabon", "Gambia", "Georgia", "Germany", "Ghana",
            "Greece", "Grenada", "Guatemala", "Guinea", "Guinea-Bissau", "Guyana", "Haiti", "Honduras",
            "Hungary", "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland", "Israel", "Italy",
            "Ivory Coast", "Jamaica", "Japan", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kosovo", "Kuwait",
            "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein",
            "Lithuania", "Luxembourg", "Madagascar", "Malawi", "Malaysia", "Maldives", "Mali", "Malta",
            "Marshall Islands", "Mauritania", "Mauritius", "Mexico", "Micronesia", "Moldova", "Monaco",
            "Mongolia", "Montenegro", "Morocco", "Mozambique", "Myanmar", "Namibia", "Nauru", "Nepal",
            "Netherlands", "New Zealand", "Nicaragua", "Niger", "Nigeria", "North Korea", "North Macedonia",
            "Norway", "Oman", "Pakistan", "Palau", "Palestine", "Panama", "Papua New Guinea", "Paraguay",
            "Peru", "Philippines", "Poland", "Portugal", "Qatar", "Romania", "Russia", "Rwanda",
            "Saint Kitts and Nevis", "Saint Lucia", "Saint Vincent and the Grenadines", "Samoa",
            "San Marino", "Sao Tome and Principe", "Saudi Arabia", "Senegal", "Serbia", "Seychelles",
            "Sierra Leone", "Singapore", "Slovakia", "Slovenia", "Solomon Islands", "Somalia",
            "South Africa", "South Korea", "South Sudan", "Spain", "Sri Lanka", "Sudan", "Suriname",
            "Sweden", "Switzerland", "Syria", "Taiwan", "Tajikistan", "Tanzania", "Thailand", "Timor-Leste",
            "Togo", "Tonga", "Trinidad and Tobago", "Tunisia", "Turkey", "Turkmenistan", "Tuvalu", "Uganda",
            "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "Uzbekistan",
            "Vanuatu", "Vatican City", "Venezuela", "Vietnam", "Yemen", "Zambia", "Zimbabwe"
    };

    public static final String[] arrMaritalStatus = {
            "Single", "In a relationship", "Married", "Separated", "Divorced", "Widowed"
    };

    /** "Looking for a": the counterpart of "I am a (Man/Woman)". */
    public static final String[] arrLookingFora = {
            "Man", "Woman"
    };

    /** What the member mingles to find. */
    public static final String[] arriMingleToFind = {
            "Friendship", "Dating", "Relationship", "Marriage", "Networking"
    };

    public static final String[] arrEyeColors = {
            "Black", "Brown", "Hazel", "Amber", "Green", "Blue", "Grey"
    };

    public static final String[] arrBodyType = {
            "Slim", "Athletic", "Average", "Curvy", "Muscular", "Heavyset"
    };

    public static final String[] arrEthnicity = {
            "Asian", "Black", "Hispanic / Latino", "Middle Eastern", "Mixed", "Native American",
            "Pacific Islander", "South Asian", "White", "Other"
    };

    public static final String[] arrSmoker = {
            "Yes", "No", "Occasionally"
    };

    /** Yes/no answers; MoreProfileInfoSettingsActivity also offers them for "Do you have a car". */
    public static final String[] arrDrink = {
            "Yes", "No"
    };

    public static final String[] arrDrugs = {
            "Yes", "No"
    };

    public static final String[] arrChildren = {
            "Yes", "No"
    };

    /** Forums a topic is posted in. Entry 0 is the label a new post starts with. */
    public static final String[] arrForums = {
            "General", "Dating", "Relationships", "Events", "Travel", "Lifestyle"
    };

    /**
     * Who may see a profile field (account privacy rows). "Everyone" is also what the settings
     * screens show and send for a field that has no stored value.
     */
    public static final String[] arrInfoSettings = {
            "Everyone", "Friends", "Only Me"
    };

    /** Menu of the topic owner (Utilities.popupMenuWithCallBack: any choice asks to delete). */
    public static final String[] arrDeleteTopic = {
            "Delete"
    };

    /** Menu of a comment's owner (Utilities.popupMenuWithCallBack: any choice asks to delete). */
    public static final String[] arrDeleteComment = {
            "Delete"
    };

    /**
     * Menu of the event owner. Utilities.popupMenuWithCallBackForEvent reports entry i as
     * position i + 1, and EventDetailActivity edits on 1 and deletes on 2.
     */
    public static final String[] arrDeleteEvent = {
            "Edit", "Delete"
    };

    /** Menu on a member's profile (Utilities.popupMenuWithCallBack: opens the member's photos). */
    public static final String[] arrMemberDetail = {
            "View Photos"
    };
}
