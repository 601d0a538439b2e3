package com.brivitra.patientengagement.core.component

/**
 * The keys under which ComponentAPIProvider holds the component APIs, one for each feature area.
 */
enum class ComponentAPIKey {
    Application,
    Authentication,
    CareTeam,
    Checklist,
    ContinuingCare,
    DeepLinkManager,
    Education,
    FriendsAndFamily,
    HappeningSoon,
    HappyTogetherOrgPopup,
    HomePage,
    InfectionControl,
    Medications,
    MedicationsBridging,
    Messages,
    MyChartNow,
    MyChartRef,
    MyDocuments,
    NativeMessages,
    Onboarding,
    PersistentStorage,
    ProblemList,
    Questionnaires,
    Requests,
    TestResults,
    ToDo,
    Visits,
    WebUploadBridging,
    WorkflowStep
}
