// Stand-in for Firebase Realtime Database: the app only switches its disk persistence on, so the
// flag is just recorded.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    var persistence = false
        private set

    fun setPersistenceEnabled(isEnabled: Boolean) { persistence = isEnabled }

    companion object {
        private val instance = FirebaseDatabase()
        @JvmStatic fun getInstance() = instance
    }
}
