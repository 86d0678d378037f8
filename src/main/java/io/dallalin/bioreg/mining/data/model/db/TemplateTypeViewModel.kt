/*
 * Gives screens access to stored TemplateType records by passing each call straight to a
 * TemplateTypeRepo built from the Application. It mirrors FingerTypeViewModel: it has an Int ID
 * lookup and a short-name lookup, and both are typed to a single record.
 */
package io.dallalin.bioreg.mining.data.model.db

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import io.dallalin.bioreg.mining.data.entity.TemplateType
import io.dallalin.bioreg.mining.data.repo.TemplateTypeRepo

class TemplateTypeViewModel(application: Application): AndroidViewModel(application) {

    private val templateTypeRepo = TemplateTypeRepo(application)

    fun add(templateType: TemplateType) {
        templateTypeRepo.add(templateType)
    }

    fun addAll(templateTypes: ArrayList<TemplateType>) {
        templateTypeRepo.addAll(templateTypes)
    }

    fun getAll(): LiveData<List<TemplateType>> {
        return templateTypeRepo.fetchAll()
    }

    fun delete(templateType: TemplateType) {
        templateTypeRepo.delete(templateType)
    }

    fun deleteAll() {
        templateTypeRepo.deleteAll()
    }

    fun searchByID(value:Int): LiveData<TemplateType>{
        return templateTypeRepo.fetchByID(value)
    }

    /**
     * Like searchByID, this is typed to a single TemplateType, so callers get one record per short
     * name rather than a list.
     */
    fun searchByShortName(value:String): LiveData<TemplateType>{
        return templateTypeRepo.fetchByShortName(value)
    }
}
