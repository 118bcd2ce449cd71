-- The bank side's names of the payment tables (one database here). Last script: H2 refuses to
-- alter a table that has a synonym, so these come after every script's alter table.
create synonym if not exists bank_collection for untax_collection;
create synonym if not exists bank_collectiondetail for untax_collectiondetail;
-- The bank client's exchange user (EXC_BANK_USERCODE of nontax_client.properties) is bank 102's
-- (the table is B0-interfaces', which runs after A0).
merge into untax_exc_usertobank (user_code, bank_code, bank_name) key (user_code) values ('bank', '102', '中国工商银行');
-- Bank 102's host for the socket mode (SOCKET_MODE 1 of sys_userpara): this machine, the port of
-- bank.socket.port (the stand-in com.milatec.stub.bank.BankSocketServer).
merge into untax_bk_ip (bank_code, bank_ip, bank_port) key (bank_code) values ('102', '127.0.0.1', '6000');
