-- The bank side's names of the payment tables (one database here). Last script: H2 refuses to
-- alter a table that has a synonym, so these come after every script's alter table.
create synonym if not exists bank_collection for untax_collection;
create synonym if not exists bank_collectiondetail for untax_collectiondetail;
