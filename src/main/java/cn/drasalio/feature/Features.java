/*
 * Enumerates feature names; FeaturesServiceImpl matches incoming strings against these constants
 * by their exact spelling.
 */
package cn.drasalio.feature;

public enum Features {
    ufa,
    reifs,
    saas,
    webShare,
    messageCenter,
    favorites,
    notice,
    saasLoginType,
    saasLoginTypeName,
    saasLoginTypeEmail,
    avvod,
    fssearch
}
