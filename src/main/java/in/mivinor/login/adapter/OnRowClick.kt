package `in`.mivinor.login.adapter

import `in`.mivinor.login.fragment.DesiredCountriesFragment

/**
 * Receives the new checked state and the country that was toggled.
 */
interface OnRowClick {
    fun onCountryClick(isSelected: Boolean, countryObject: DesiredCountriesFragment.CountryObject)
}
