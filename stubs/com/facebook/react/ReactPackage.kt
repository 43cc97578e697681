// Stand-in for React Native's ReactPackage (its runtime needs native libraries that cannot load
// here): a package of native modules that the React host is built from.
package com.facebook.react

/**
 * Declares no module or view manager methods, unlike the real interface.
 */
interface ReactPackage
