/*
 * Loads one education book through the web service and exposes it as LiveData held by the
 * ViewModel. A caller asks for the book through one of two getBook overloads, keyed by either a
 * patient context or an encounter context. The first call creates the LiveData and starts the
 * matching fetchBook. Every later call returns the same LiveData without a new request. A
 * successful response posts its book into that LiveData, and a failure goes to the error listener
 * if one is set.
 */
package com.brivitra.patientengagement.education.book;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.education.EducationService;
import com.brivitra.patientengagement.education.models.GetBookResponse;

public class BookViewModel extends ViewModel{

    /**
     * Receives request failures and is registered through setListener.
     */
    interface BookErrorListener {
        void onError(WebServiceFailedException e);
    }

    private BookErrorListener listener;

    /**
     * Created by the first getBook call and shared by both overloads, so whichever overload runs
     * first decides the request; later calls do not use their book id or context.
     */
    private MutableLiveData bookData;

    /**
     * Observers get the book only once the asynchronous request posts it.
     */
    MutableLiveData getBook(String bookId, PatientContext patientContext) {
        if (bookData == null) {
            bookData = new MutableLiveData();
            fetchBook(bookId, patientContext);
        }
        return bookData;
    }

    MutableLiveData getBook(String bookId, EncounterContext encounterContext) {
        if (bookData == null) {
            bookData = new MutableLiveData();
            fetchBook(bookId, encounterContext);
        }
        return bookData;
    }

    public void setListener(BookErrorListener listener) {
        this.listener = listener;
    }

    private void fetchBook(String bookId, PatientContext patientContext) {
        EducationService.getInstance().requestBook(bookId, patientContext)
                .setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object result) {
                // The cast expects the service to deliver a GetBookResponse; postValue lets the
                // callback hand the book over from any thread.
                GetBookResponse bookResponse = (GetBookResponse) result;
                bookData.postValue(bookResponse.getBook());
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // With no listener set, the failure is dropped and the LiveData stays without a
                // value.
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }).run();
    }

    private void fetchBook(String bookId, EncounterContext context) {
        IPEEncounter encounter = context.getEncounter();
        // Without an encounter no request is made, so nothing is posted and no error is reported.
        if (encounter == null) {
            return;
        }
        EducationService.getInstance().requestBook(bookId, context,
                encounter.getIdentifier(), encounter.getUniversalIdentifier())
                .setCompleteListener(new OnWebServiceCompleteListener() {
            @Override
            public void onWebServiceComplete(Object result) {
                GetBookResponse bookResponse = (GetBookResponse) result;
                bookData.postValue(bookResponse.getBook());
            }
        }).setErrorListener(new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }).run();
    }

}
