/*
 * Captures ArrayList<Notifylist> so that Gson can parse "notifylist" into a typed list.
 */
package com.solvevia.cementaid

import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.model.Notifylist

class NotifylistTypeToken : TypeToken<ArrayList<Notifylist>>(){}
