/*
 * Shows a text field and an add button. A name that is not blank is stored as a city whose id and
 * name are both the trimmed text, and then the screen closes. When the screen was started for the
 * first run, it opens the main screen before closing.
 */
package com.box.weather.ui.activity

import android.content.*
import android.os.Bundle
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import com.box.weather.R
import com.box.weather.db.entity.CityEntity
import com.box.weather.ui.activity.vm.MainActivity
import lib.weather.common.db.CityRepository

class AddCityActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val city = EditText(this)
        val add = Button(this)
        add.setText(R.string.add)
        add.setOnClickListener {
            // Trimming saves " beijing " as "beijing", and an entry of only spaces counts as
            // empty.
            val name = city.text.trim().toString()
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.empty_city, Toast.LENGTH_SHORT).show()
            } else {
                CityRepository.getInstance().addCity(CityEntity(name, name))
                // Only a first-run launch opens MainActivity; otherwise finishing returns to
                // whatever started this screen.
                if (intent.getBooleanExtra("first", false)) startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(city)
            addView(add)
        })
    }

    companion object {
        /**
         * Callers set the first flag, which the click handler reads.
         */
        fun startActivity(context: Context, first: Boolean) =
            context.startActivity(Intent(context, AddCityActivity::class.java).putExtra("first", first))
    }
}
