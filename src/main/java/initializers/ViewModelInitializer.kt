package initializers

import androidx.lifecycle.ViewModel
import viewmodel.SelectImageViewModel

/** Makes the picker's view model. */
class ViewModelInitializer(val type: Int) {
    fun create(): ViewModel = SelectImageViewModel()
}
