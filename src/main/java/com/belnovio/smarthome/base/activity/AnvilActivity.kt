/*
 * Installs an Anvil RenderableView as the whole content view, and its view() callback forwards to
 * this activity's own view(), so subclasses describe their UI in view().
 */
package com.belnovio.smarthome.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import trikita.anvil.Anvil
import trikita.anvil.RenderableView

abstract class AnvilActivity : AppCompatActivity(), Anvil.Renderable {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(object : RenderableView(this) {
            override fun view() {
                this@AnvilActivity.view()
            }
        })
    }
}
