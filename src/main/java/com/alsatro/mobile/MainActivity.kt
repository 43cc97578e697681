package com.alsatro.mobile

import com.facebook.react.ReactActivity

/**
 * The launcher activity; an AppCompatActivity through ReactActivity, so the cast dialogs can show.
 */
class MainActivity : ReactActivity()
