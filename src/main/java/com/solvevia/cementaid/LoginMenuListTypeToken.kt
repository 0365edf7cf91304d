/*
 * Captures the generic type ArrayList<LoginMenuModel> so Gson can deserialize a JSON array into
 * that list.
 */
package com.solvevia.cementaid

import com.google.gson.reflect.TypeToken
import com.solvevia.cementaid.model.LoginMenuModel

class LoginMenuListTypeToken : TypeToken<ArrayList<LoginMenuModel>>()
