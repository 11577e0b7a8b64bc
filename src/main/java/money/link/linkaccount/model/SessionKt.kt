package money.link.linkaccount.model
