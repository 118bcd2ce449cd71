-- Year transfer (UI_NewEndYear_Main, the next-year step of UI_EndYear_Main, BS_EndYear_BO's year-transfer side).
-- The platform's modules (UIWorkFlowDesignOperation.getModuleInfo, BS_EndYear_BO.getAllModules): a bill
-- process's modules have codes beginning with its workflow number (400009 distribute, 400008 putsale,
-- 400007 receive, 400006 instore, 400004 dispatch, 400003 accredit print, 400002 allow print);
-- module_id is the menu's module id.
create table if not exists sys_module (
	module_id varchar2(42) not null primary key,
	module_code varchar2(42),
	module_name varchar2(200)
);
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('106001', '400009001', '票据分发');
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('107001', '400009002', '单位间票据分配');
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('106005', '400008001', '票据发售');
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('106006', '400007001', '票据领用');
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('106002', '400006001', '票据入库');
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('105001', '400004001', '票据调拨');
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('104004', '400003001', '票据授权印制');
merge into sys_module (module_id, module_code, module_name) key (module_id) values ('104002', '400002001', '票据准印单');
-- The record of this year that the next-year step made from a carried-over balance row.
alter table untax_billyearbalance add column if not exists new_main_id varchar2(100);
