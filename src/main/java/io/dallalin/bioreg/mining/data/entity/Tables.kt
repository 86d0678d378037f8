package io.dallalin.bioreg.mining.data.entity

// Table names of the Room entities. Device and PersonFingers are the names their hand-kept DAO
// implementations (DeviceDao_Impl, PersonFingersDao_Impl) write to.
const val COUNTRY_ENTITY = "Country"
const val DEVICE_ENTITY = "Device"
const val FINGERTYPE_ENTITY = "FingerType"
const val LOCALITY_ENTITY = "Locality"
const val LOCATION_ENTITY = "Location"
const val PERSON_ENTITY = "Person"
const val PERSONFINGERS_ENTITY = "PersonFingers"
const val PERSONPHOTO_ENTITY = "PersonPhoto"
const val REGION_ENTITY = "Region"
const val TEMPLATETYPE_ENTITY = "TemplateType"
const val USER_ENTITY = "User"
