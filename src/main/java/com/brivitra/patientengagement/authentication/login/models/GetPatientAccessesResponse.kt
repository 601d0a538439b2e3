package com.brivitra.patientengagement.authentication.login.models

/** The patients the signed-in user may act for, as the patient access services list them. */
class GetPatientAccessesResponse : ArrayList<MyChartPatient>()
