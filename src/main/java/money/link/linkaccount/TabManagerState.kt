/*
 * States that the tab manager reports back; LinkActivity acts only on DESTROYED.
 */
package money.link.linkaccount

internal enum class TabManagerState {
    DESTROYED
}
