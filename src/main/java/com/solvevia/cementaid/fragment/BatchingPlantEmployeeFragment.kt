/*
 * A Fragment with no behaviour of its own, holding a one-method listener interface that takes a
 * Uri.
 */
package com.solvevia.cementaid.fragment

import android.net.Uri
import androidx.fragment.app.Fragment

class BatchingPlantEmployeeFragment : Fragment() {

    interface BatchingEmployeeListener {
        fun BatchEmployeeInteraction(uri: Uri)
    }
}
