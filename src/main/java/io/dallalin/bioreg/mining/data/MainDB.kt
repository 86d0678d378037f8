/*
 * Declares the Room database over eleven entity tables and hands out one shared instance per
 * process. getDatabase builds it lazily under a class lock and caches it in MAIN_INSTANCE. When
 * the database file is first created, the callback queues clearDb on the shared write executor,
 * which calls deleteAll on the finger-type and template-type DAOs. Room generates the bodies of
 * the abstract DAO accessors.
 */
package io.dallalin.bioreg.mining.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import io.dallalin.bioreg.mining.data.dao.CountryDao
import io.dallalin.bioreg.mining.data.dao.DeviceDao
import io.dallalin.bioreg.mining.data.dao.FingerTypeDao
import io.dallalin.bioreg.mining.data.dao.LocalityDao
import io.dallalin.bioreg.mining.data.dao.LocationDao
import io.dallalin.bioreg.mining.data.dao.PersonDao
import io.dallalin.bioreg.mining.data.dao.PersonFingersDao
import io.dallalin.bioreg.mining.data.dao.PersonPhotoDao
import io.dallalin.bioreg.mining.data.dao.RegionDao
import io.dallalin.bioreg.mining.data.dao.TemplateTypeDao
import io.dallalin.bioreg.mining.data.dao.UserDao
import io.dallalin.bioreg.mining.data.entity.Country
import io.dallalin.bioreg.mining.data.entity.Device
import io.dallalin.bioreg.mining.data.entity.FingerType
import io.dallalin.bioreg.mining.data.entity.Locality
import io.dallalin.bioreg.mining.data.entity.Location
import io.dallalin.bioreg.mining.data.entity.Person
import io.dallalin.bioreg.mining.data.entity.PersonFingers
import io.dallalin.bioreg.mining.data.entity.PersonPhoto
import io.dallalin.bioreg.mining.data.entity.Region
import io.dallalin.bioreg.mining.data.entity.TemplateType
import io.dallalin.bioreg.mining.data.entity.User
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Room checks the schema against this version at open, so any change to this entity list or to a
 * table's columns needs a version bump and a migration; no schema JSON is exported.
 */
@Database(entities = arrayOf(FingerType::class, TemplateType::class,
    Region::class, Country::class, Device::class, Person::class, User::class, Locality::class,
    Location::class, PersonFingers::class, PersonPhoto::class), version = 1, exportSchema = false)
/**
 * Lets entity Date fields be stored as Long timestamps through Converters.
 */
@TypeConverters(value = [Converters::class])
abstract class MainDB : RoomDatabase() {
    //DAO Abstract methods
    abstract fun templateTypeDao() : TemplateTypeDao
    abstract fun fingerTypeDao() : FingerTypeDao
    abstract fun regionDao() : RegionDao
    abstract fun countryDao() : CountryDao
    abstract fun deviceDao() : DeviceDao
    abstract fun personDao() : PersonDao
    abstract fun userDao() : UserDao
    abstract fun localityDao() : LocalityDao
    abstract fun locationDao() : LocationDao
    abstract fun fingersDao() : PersonFingersDao
    abstract fun photoDao() : PersonPhotoDao

    companion object {
        private const val THREAD_COUNT = 4
        /**
         * Shared pool of four threads for database work off the caller's thread; the create
         * callback posts its clearing task here.
         */
        val dbWriteExecutor: Executor
                = Executors.newFixedThreadPool(THREAD_COUNT)

        /**
         * Set only inside getDatabase; reading it before that call throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var MAIN_INSTANCE : MainDB

        // Builds the database on the first call; later calls get the same instance
        fun getDatabase(context: Context) : MainDB{
            // Locking on the class keeps concurrent first calls from building two.
            synchronized(MainDB::class.java){
                // The application context keeps the database from holding an Activity alive.
                // Multi-instance invalidation lets table changes made through an instance in
                // another process notify observers here.
                if (!::MAIN_INSTANCE.isInitialized) MAIN_INSTANCE =
                    Room.databaseBuilder(
                        context.applicationContext,
                        MainDB::class.java,
                        "bioreg-mines-db"
                    )
                        .enableMultiInstanceInvalidation()
                        .addCallback(dbCallback)
                        .build()
            }
            return MAIN_INSTANCE
        }

        val MIGRATION_0_1: Migration = object : Migration(0, 1) {
            override fun migrate(database: SupportSQLiteDatabase) {

            }
        }

       /**
        * Room calls onCreate only when the database file is first created, not on later opens. The
        * clear runs on dbWriteExecutor and reads MAIN_INSTANCE, which must already be assigned
        * when the task runs.
        */
       private val dbCallback = object : Callback(){
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                dbWriteExecutor.execute {
                    clearDb(MAIN_INSTANCE)
                }
            }
        }

        /**
         * Calls deleteAll on the finger-type DAO, then on the template-type DAO. It queries the
         * database, so run it off the main thread, as the callback does.
         */
        fun clearDb(dbInstance: MainDB) {
            val fingerDao = dbInstance.fingerTypeDao()
            val templateDao = dbInstance.templateTypeDao()
            fingerDao.deleteAll()
            templateDao.deleteAll()
        }
    }
}
