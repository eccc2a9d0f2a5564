// Stand-in for the Facebook SDK's login LoginManager.
// Why: Facebook sign-in needs the vendor's servers and an app id, not served here.
// Written from the app's only call: ActivitySetting calls LoginManager.getInstance().logOut().
// There is no Facebook session here, so logOut() has nothing to clear.
package com.facebook.login

class LoginManager private constructor() {
    fun logOut() {}

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
