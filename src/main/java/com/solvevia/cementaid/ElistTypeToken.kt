/*
 * Captures the generic type ArrayList<Elist> so that Gson can parse the "eList" array into a typed
 * list.
 */
package com.solvevia.cementaid

import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.model.Elist

class ElistTypeToken : TypeToken<ArrayList<Elist>>() {}
