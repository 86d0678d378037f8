/*
 * Follows the same pattern as the other repositories, here for TemplateType rows. The DAO comes
 * from the shared MainDB when the repo is built. The writes add, addAll, delete and deleteAll are
 * queued on MainDB.dbWriteExecutor, with no result or error passed back, and the reads return the
 * DAO's LiveData for observers.
 */
package io.dallalin.bioreg.mining.data.repo

import android.app.Application
import androidx.lifecycle.LiveData
import io.dallalin.bioreg.mining.data.MainDB
import io.dallalin.bioreg.mining.data.dao.TemplateTypeDao
import io.dallalin.bioreg.mining.data.entity.TemplateType

class TemplateTypeRepo(app: Application) {
    var templateTypeDao: TemplateTypeDao

    init {
        val db = MainDB.getDatabase(app)
        templateTypeDao = db.templateTypeDao()
    }

    fun add(templateType: TemplateType) {
        MainDB.dbWriteExecutor.execute { templateTypeDao.insert(templateType) }
    }

    fun addAll(templateTypes: ArrayList<TemplateType>) {
        MainDB.dbWriteExecutor.execute { templateTypeDao.insertAll(templateTypes) }
    }

    fun fetchAll(): LiveData<List<TemplateType>> {
        return templateTypeDao.getAll()
    }

    fun delete(templateType: TemplateType) {
        MainDB.dbWriteExecutor.execute { templateTypeDao.delete(templateType) }
    }

    fun deleteAll() {
        MainDB.dbWriteExecutor.execute { templateTypeDao.deleteAll() }
    }

    fun fetchByID(value: Int): LiveData<TemplateType> {
        return templateTypeDao.getById(value)
    }

    /**
     * Unlike the name lookups in the other repositories, this yields one LiveData<TemplateType>,
     * not a list.
     */
    fun fetchByShortName(value: String): LiveData<TemplateType> {
        return templateTypeDao.getByShortName(value)
    }

}
