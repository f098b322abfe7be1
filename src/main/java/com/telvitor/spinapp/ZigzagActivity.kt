/*
 * Displays one screen built from the activity_zigzag layout resource and adds no further logic.
 */
package com.telvitor.spinapp

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ZigzagActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zigzag)
    }
}
