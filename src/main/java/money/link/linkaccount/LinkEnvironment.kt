/*
 * Maps each environment to the host name used to build the session URL.
 */
package money.link.linkaccount

enum class LinkEnvironment(val host: String) {
    DEVELOPMENT("link-dev.money"),
    TESTING("link-test.money"),
    SANDBOX("link-sandbox.money"),
    PRODUCTION("link.money");
}
