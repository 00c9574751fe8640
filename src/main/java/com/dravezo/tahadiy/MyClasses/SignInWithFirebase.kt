/*
 * Declares an empty class with no members or behavior.
 */
package com.dravezo.tahadiy.MyClasses

class SignInWithFirebase {
}
