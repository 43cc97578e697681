// Stand-in for React Native's ReactActivity, the activity that hosts the React root view; like
// the real one it is an AppCompatActivity.
package com.facebook.react

import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts no React root view here, unlike the real activity.
 */
open class ReactActivity : AppCompatActivity()
