Dear ${name!""},

thank you for buying Examine. Here is your licence:

  Application:      ${application!""} ${version!""}
  Edition:          ${edition}
  Licensed to:      ${name!""}, ${organization!""} <${email!""}>
  Concurrent users: ${concurrentUsers!""}
  Issued:           ${issueDate?string("yyyy-MM-dd")}
  Valid until:      ${validDate?string("yyyy-MM-dd")}

To install it, paste all of the text between the two lines below into the licence page of
Examine's administration and save it.

------------------------------------------------------------------------
${encodedLicense}
------------------------------------------------------------------------
