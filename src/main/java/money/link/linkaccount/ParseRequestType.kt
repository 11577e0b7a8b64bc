package money.link.linkaccount

/**
 * What ClientWebView makes of a request that the web view is about to load.
 */
internal enum class ParseRequestType {
    SESSION_COMPLETE,
    SHOW_BACK_BUTTON,
    HIDE_BACK_BUTTON,
    PASS_THRU
}
