package com.brivitra.patientengagement.core.webservice.annotation

/**
 * The versioned namespaces of the organization's web services. The suffix is appended directly to
 * the web service root, so a root "X" and Namespace_2025 give "X_2025".
 */
enum class MyChartNamespace(val nameSpaceSuffix: String) {
    Namespace_2011("_2011"),
    Namespace_2012("_2012"),
    Namespace_2013("_2013"),
    Namespace_2014("_2014"),
    Namespace_2015("_2015"),
    Namespace_2016("_2016"),
    Namespace_2017("_2017"),
    Namespace_2018("_2018"),
    Namespace_2019("_2019"),
    Namespace_2020("_2020"),
    Namespace_2021("_2021"),
    Namespace_2022("_2022"),
    Namespace_2023("_2023"),
    Namespace_2024("_2024"),
    Namespace_2025("_2025")
}
