/*
 * Subclasses add their Rx subscriptions to one CompositeDisposable, which onDestroy disposes
 * before the framework's own teardown runs. Once it is disposed, anything added to it later is
 * disposed at once.
 */
package com.vcs.iocl

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's screens: holds the requests that a screen and its observers start, so that
 * they end with the screen.
 */
open class BaseActivity : AppCompatActivity() {

    val compositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }
}
