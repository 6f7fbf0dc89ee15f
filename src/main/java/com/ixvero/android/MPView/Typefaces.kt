package com.ixvero.android.MPView

import android.graphics.Typeface

import java.util.Hashtable

/**
 * Cache Set of Typefaces used
 * Accessor Function will lookup value if exists and return it or create and return
 */

class Typefaces private constructor() {

    companion object{
        private val cache: Hashtable<String,Typeface> = Hashtable()

        operator fun get(assetPath: String): Typeface {

           // Each key is created once and then reused. Entries are never removed, so they last as
           // long as the class stays loaded.
           if(!cache.containsKey(assetPath)) {
               val t = Typeface.create(assetPath,Typeface.NORMAL)

               cache.put(assetPath,t)
           }

            return cache[assetPath]!!

        }

    }
}
